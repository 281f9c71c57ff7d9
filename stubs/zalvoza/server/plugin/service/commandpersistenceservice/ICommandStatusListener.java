// Stands in for the job server's listener of command status changes.
package zalvoza.server.plugin.service.commandpersistenceservice;

public interface ICommandStatusListener {
  void statusChanged(ICommandInfo commandInfo);
}
