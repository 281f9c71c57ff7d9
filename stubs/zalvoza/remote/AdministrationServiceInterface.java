// Stands in for the job server's remote administration service.
package zalvoza.remote;

import java.util.Locale;

public interface AdministrationServiceInterface {
  void setLocale(Locale locale);

  Locale getCurrentLocale();
}
