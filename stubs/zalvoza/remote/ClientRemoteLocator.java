// Stands in for the job server's client-side locator of its remote services: here in-process stand-ins.
package zalvoza.remote;

import zalvoza.server.services.administrationservice.AdministrationService;
import zalvoza.server.services.algorithmservice.AlgorithmService;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import zalvoza.server.services.schedulerservice.SchedulerService;

public class ClientRemoteLocator {
  public static AdministrationServiceInterface administrationService = new AdministrationService();
  public static AlgorithmServiceInterface algorithmService = new AlgorithmService();
  public static CommandPersistenceServiceInterface commandPersistenceService = CommandPersistenceService.getInstance();
  public static ProjectServiceInterface projectService = new ProjectService();
  public static SchedulerServiceInterface schedulerService = new SchedulerService();
}
