// Stands in for the job server's remote store of commands.
package zalvoza.remote;

import java.rmi.RemoteException;
import zalvoza.logic.CommandInfo;

public interface CommandPersistenceServiceInterface {
  CommandInfo getCommandInfo(Object projectId, String commandId) throws RemoteException;
}
