// Stands in for the job server's kinds of command ending.
package zalvoza.logic;

public enum CommandFinalizationType {
  END, NO_EXIT_CODE, SUCCESS, EXECUTION_ERROR, FAILED, KILLED, LOST
}
