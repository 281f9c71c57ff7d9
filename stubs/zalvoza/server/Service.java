// Stands in for the job server's base service: the server's user of the calling thread.
package zalvoza.server;

public class Service {
  private static final ThreadLocal<Object> USER_ID = new ThreadLocal<>();

  public static void setUserId(Object userId) {
    USER_ID.set(userId);
  }

  public static Object getUserId() {
    return USER_ID.get();
  }
}
