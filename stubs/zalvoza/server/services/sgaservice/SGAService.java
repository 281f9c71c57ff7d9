// Stands in for the job server's service of execution machines: the commands they still hold.
package zalvoza.server.services.sgaservice;

import java.util.Vector;
import java.util.stream.Collectors;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

public class SGAService {
  private static final SGAService INSTANCE = new SGAService();

  public static SGAService getInstance() {
    return INSTANCE;
  }

  public Vector<CommandInfo> getAllSGACommands() {
    return CommandPersistenceService.getInstance().commands.values().stream()
      .filter(info -> info.getStatus() != CommandStatus.FINISHED)
      .collect(Collectors.toCollection(Vector::new));
  }
}
