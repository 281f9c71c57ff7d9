// Stands in for the job server's administration service: it keeps the server's locale.
package zalvoza.server.services.administrationservice;

import java.util.Locale;
import zalvoza.remote.AdministrationServiceInterface;

public class AdministrationService implements AdministrationServiceInterface {
  private volatile Locale locale = Locale.getDefault();

  @Override
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  @Override
  public Locale getCurrentLocale() {
    return locale;
  }
}
