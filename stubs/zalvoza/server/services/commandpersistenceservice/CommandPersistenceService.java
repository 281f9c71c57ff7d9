// Stands in for the job server's store of commands: it keeps them in memory and tells its listeners each status.
package zalvoza.server.services.commandpersistenceservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import zalvoza.logic.CommandInfo;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandStatusListener;

public class CommandPersistenceService implements CommandPersistenceServiceInterface {
  private static final CommandPersistenceService INSTANCE = new CommandPersistenceService();
  public final Map<String, CommandInfo> commands = new ConcurrentHashMap<>();
  private final List<ICommandStatusListener> listeners = new CopyOnWriteArrayList<>();

  public static CommandPersistenceService getInstance() {
    return INSTANCE;
  }

  public void addCommandStatusListener(ICommandStatusListener listener) {
    listeners.add(listener);
  }

  @Override
  public CommandInfo getCommandInfo(Object projectId, String commandId) {
    return commands.get(commandId);
  }

  public void saveCommandInfo(CommandInfo info) {
    commands.put(info.getId(), info);
    ICommandInfo.CommandStatus status = ICommandInfo.CommandStatus.valueOf(info.getStatus().name());
    ICommandInfo event = new ICommandInfo() {
      public String getCommandId() {
        return info.getId();
      }

      public Object getProjectId() {
        return info.getProjectId();
      }

      public CommandStatus getStatus() {
        return status;
      }
    };
    listeners.forEach(listener -> listener.statusChanged(event));
  }
}
