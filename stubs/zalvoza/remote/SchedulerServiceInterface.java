// Stands in for the job server's remote scheduler.
package zalvoza.remote;

import java.util.Set;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandSubmission;

public interface SchedulerServiceInterface {
  Set<CommandInfo> submitCommand(CommandSubmission submission);
}
