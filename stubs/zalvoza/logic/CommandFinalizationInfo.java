// Stands in for the job server's account of how a command ended.
package zalvoza.logic;

public class CommandFinalizationInfo {
  private final CommandFinalizationType finalizationType;
  private final Integer exitCode;
  private final FailureFinalizationType failureCause;

  public CommandFinalizationInfo(CommandFinalizationType finalizationType, Integer exitCode,
    FailureFinalizationType failureCause) {
    this.finalizationType = finalizationType;
    this.exitCode = exitCode;
    this.failureCause = failureCause;
  }

  public CommandFinalizationType getFinalizationType() {
    return finalizationType;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public FailureFinalizationType getFailureCause() {
    return failureCause;
  }
}
