// Stands in for the job server's users: only the administrator's id is used.
package zalvoza.logic;

public class User {
  public static Object getAdminId() {
    return "admin";
  }
}
