// Stands in for the job server's command states.
package zalvoza.logic;

public enum CommandStatus {
  INIT, SCHEDULED, UPLOADING, EXECUTING, DOWNLOADING, FINISHED
}
