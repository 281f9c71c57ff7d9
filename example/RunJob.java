/*
 * Drives one job from the command line by acting as the REST API host and as the machine that runs
 * the command. It creates a temporary project root holding a project named demo, registers the
 * algorithm named by the first argument, and sets the DAO factory and the current user. It then
 * submits a template through the adapter and moves the command along by changing and saving its
 * stored record. After each change it waits for the listener's last state, or polls getJob, before
 * making the next change. At the end it prints the job, the recent jobs and the log, then exits.
 */
import ibase.common.ServiceAdapter;
import ibase.common.ServiceUtil;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.JobTemplate;
import ibase.rest.model.drmaa2.v1.StatusType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.ProgressData;
import zalvoza.rest.adapter.drmaa2.v1.ZalvoZaDrmaa2ServiceAdapterFactory;
import zalvoza.server.services.algorithmservice.AlgorithmService;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;

/**
 * Plays the REST API host and the machine around the adapter: runs one job of the given algorithm
 * and prints what the adapter tells of it. Usage: RunJob ALGORITHM DESCRIPTION
 */
public class RunJob {

  /**
   * The state of the last statusChanged, told after the job is stored.
   */
  static volatile StatusType lastState;

  /**
   * Waits, at most ten seconds, until the condition holds.
   *
   * @param condition the condition.
   * @throws InterruptedException if interrupted.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 100 ms for at most 100 tries, about ten seconds in all. On timeout it returns
    // quietly, so the example carries on even if an event never came.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
  }

  /**
   * Runs the example.
   *
   * @param args the algorithm and the job's description.
   * @throws Exception if anything fails.
   */
  public static void main(String[] args) throws Exception {
    // The project id "demo" used below is the name of the directory created under this fresh root.
    ProjectService.root = Files.createTempDirectory("projects");
    Path project = Files.createDirectory(ProjectService.root.resolve("demo"));
    // The template below sets no version, so the validator asks createAlgorithmConfigurator for
    // version null.
    AlgorithmService.register(args[0], "1.0");
    ServiceAdapter.setDAOFactory(new Drmaa2DAOFactory());
    // The test expects jobs to be owned by this user and unnamed sessions to start with its name.
    ServiceAdapter.setCurrentUser("alice");

    Drmaa2ServiceAdapter adapter = ZalvoZaDrmaa2ServiceAdapterFactory.getAdapter();
    // The listener is added before runJob so that the SCHEDULED event is not missed.
    adapter.addJobMonitorListener(new JobMonitorListener() {
      @Override
      public void statusChanged(Job job) {
        System.out.println("statusChanged: " + job.getJobId() + " " + job.getState());
        lastState = job.getState();
      }

      @Override
      public void infoChanged(List<Job> jobs) {
        jobs.forEach((job) -> System.out.println("infoChanged: " + job.getJobId() + " " + job.getProgressInfo()));
      }
    });
    // A null name lets the adapter choose one.
    String session = adapter.createJobSession(null).getSessionName();
    System.out.println("session: " + session);

    JobTemplate template = new JobTemplate();
    template.setAlgorithmId(args[0]);
    template.setDescription(args[1]);
    // The adapter takes project ids in Base64; JobTemplateValidator decodes this id back to "demo"
    // and refuses a project that does not exist.
    template.setProjectId(ServiceUtil.encodeToBase64("demo"));
    template.setPriority(1);
    // The returned job id is also the command's id in the persistence service, which the lookup
    // below relies on.
    String jobId = adapter.runJob(session, template);
    waitFor(() -> lastState == StatusType.SCHEDULED);

    // The machine runs the command.
    CommandPersistenceService server = CommandPersistenceService.getInstance();
    // The lookup passes the decoded project name together with the job id.
    CommandInfo command = server.getCommandInfo("demo", jobId);
    command.sgaName = "node1";
    command.status = CommandStatus.EXECUTING;
    server.saveCommandInfo(command);
    waitFor(() -> lastState == StatusType.EXECUTING);
    // No save follows this change. The wait polls getJob rather than lastState because progress is
    // reported through infoChanged, not statusChanged.
    command.progressData = new ProgressData("half done");
    waitFor(() -> "half done".equals(adapter.getJob(jobId).getProgressInfo()));
    // The log goes to <jobId>.log in the project directory, which getLogFile prints at the end.
    Files.writeString(project.resolve(jobId + ".log"), "hello from " + args[0] + "\n");
    // The test expects the end time to be the submission time plus these 42 seconds.
    command.wallTimeSec = 42;
    command.finalizationInfo = new CommandFinalizationInfo(CommandFinalizationType.SUCCESS, 0, null);
    command.status = CommandStatus.FINISHED;
    server.saveCommandInfo(command);
    waitFor(() -> lastState == StatusType.FINISHED);

    Job job = adapter.getJob(jobId);
    System.out.println("getJob: " + job.getJobId() + " " + job.getState() + " owner " + job.getJobOwner()
      + " exit " + job.getExitCode() + " " + job.getExitStatus() + " from " + job.getSubmissionTime()
      + " to " + job.getEndTime());
    // Asks for jobs changed in the last minute (60000 ms), of any project, limited to this job id.
    adapter.getLastJobs(new Date().getTime() - 60000, null, jobId)
      .forEach((last) -> System.out.println("getLastJobs: " + last.getJobId() + " " + last.getState()));
    System.out.print("getLogFile:\n" + adapter.getLogFile(jobId));
    System.exit(0);
  }
}
