// Stands in for the job server's event of a command status change.
package zalvoza.server.plugin.service.commandpersistenceservice;

public interface ICommandInfo {
  enum CommandStatus {
    INIT, SCHEDULED, UPLOADING, EXECUTING, DOWNLOADING, FINISHED
  }

  String getCommandId();

  Object getProjectId();

  CommandStatus getStatus();
}
