// Stands in for the REST API host's registry: the DAO factory it hands the adapter and the request's user.
package ibase.common;

public class ServiceAdapter {
  private static volatile Object daoFactory;
  private static volatile String currentUser;

  public static <T> T getDAOFactory(Class<T> type) {
    return type.isInstance(daoFactory) ? type.cast(daoFactory) : null;
  }

  public static void setDAOFactory(Object factory) {
    daoFactory = factory;
  }

  public static String getCurrenUser() {
    return currentUser;
  }

  public static void setCurrentUser(String user) {
    currentUser = user;
  }
}
