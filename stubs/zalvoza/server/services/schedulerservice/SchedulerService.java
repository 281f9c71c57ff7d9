// Stands in for the job server's scheduler: it records each submission as a new SCHEDULED command and runs nothing.
package zalvoza.server.services.schedulerservice;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.server.Service;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

public class SchedulerService implements SchedulerServiceInterface {
  public static final Map<String, CommandSubmission> submissions = new ConcurrentHashMap<>();

  @Override
  public Set<CommandInfo> submitCommand(CommandSubmission submission) {
    CommandInfo info = new CommandInfo();
    info.id = UUID.randomUUID().toString();
    info.status = CommandStatus.SCHEDULED;
    info.submittedDate = new Date();
    info.submissionAttempts = 1;
    info.projectId = submission.projectId;
    info.configurator = submission.configurator;
    info.description = submission.description;
    info.priority = submission.priority;
    info.sgaName = submission.machine;
    info.automatic = submission.machine == null;
    info.userId = Service.getUserId();
    info.configurator.getStandardOutputFiles().add(new FileURLValue(info.id + ".log"));
    submissions.put(info.id, submission);
    CommandPersistenceService.getInstance().saveCommandInfo(info);
    return Set.of(info);
  }
}
