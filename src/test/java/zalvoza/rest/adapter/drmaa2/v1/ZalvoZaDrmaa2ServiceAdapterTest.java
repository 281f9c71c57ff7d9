/*
 * Tests the adapter through the host's interface, using one adapter, one DAO factory and one
 * recording listener set up once for the whole class. Tests drive jobs by reading and saving
 * CommandInfo records of the persistence service, then use await to wait until the recorder holds
 * the "jobId STATE" event the adapter should report. resetHost restores the DAO factory and the
 * English locale before each test, because some tests clear or change them. Jobs and events pile
 * up across tests, so the checks look for a given id rather than for counts.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ibase.common.ServiceAdapter;
import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.JobTemplate;
import ibase.rest.model.drmaa2.v1.StatusChangeHistory;
import ibase.rest.model.drmaa2.v1.StatusType;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.Priority;
import zalvoza.logic.ProgressData;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.server.services.algorithmservice.AlgorithmService;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;
import zalvoza.server.services.projectservice.ProjectService;
import zalvoza.server.services.schedulerservice.SchedulerService;

public class ZalvoZaDrmaa2ServiceAdapterTest {
  /**
   * The same factory, and so the same JobDAO, is set again before each test, so jobs and sessions
   * stored by earlier tests stay visible.
   */
  static final Drmaa2DAOFactory DAO_FACTORY = new Drmaa2DAOFactory();
  static final CommandPersistenceService SERVER = CommandPersistenceService.getInstance();
  /**
   * Stays registered for the whole class. Status changes and progress changes land in one list, as
   * "jobId STATE" and "jobId progress".
   */
  static final Recorder EVENTS = new Recorder();
  static Drmaa2ServiceAdapter adapter;

  static class Recorder implements JobMonitorListener {
    /**
     * A copy-on-write list lets await call contains while events are being appended.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void statusChanged(Job job) {
      events.add(job.getJobId() + " " + job.getState());
    }

    @Override
    public void infoChanged(List<Job> jobs) {
      jobs.forEach(job -> events.add(job.getJobId() + " " + job.getProgressInfo()));
    }
  }

  /**
   * Runs once, before any test: creates projects p1 and p2, registers "algo" at versions 1.0 and
   * 2.0, and adds the recorder before any job runs.
   */
  @BeforeClass
  public static void startHost() throws Exception {
    ProjectService.root = Files.createTempDirectory("projects");
    Files.createDirectory(ProjectService.root.resolve("p1"));
    Files.createDirectory(ProjectService.root.resolve("p2"));
    AlgorithmService.register("algo", "1.0", "2.0");
    ServiceAdapter.setDAOFactory(DAO_FACTORY);
    ServiceAdapter.setCurrentUser("alice");
    adapter = ZalvoZaDrmaa2ServiceAdapterFactory.getAdapter();
    adapter.addJobMonitorListener(EVENTS);
  }

  @Before
  public void resetHost() {
    // sessions and queries set the factory to null, and runJob leaves the locale at pt_BR.
    // Restoring both here stops one test's setting from reaching the next.
    ServiceAdapter.setDAOFactory(DAO_FACTORY);
    adapter.setLocale(Locale.ENGLISH);
  }

  /**
   * Polls like the example's wait, up to ten seconds in 100 ms steps, but asserts the condition at
   * the end so that a timeout fails the test.
   */
  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Gives the message of the InternalServiceException the call throws. Any other exception
   * propagates, and no exception at all fails with "not refused".
   */
  static String refusal(Runnable call) {
    try {
      call.run();
    } catch (InternalServiceException e) {
      return e.getMessage();
    }
    throw new AssertionError("not refused");
  }

  /**
   * The smallest template that is accepted: algorithm "algo" with no version, and the project name
   * in Base64.
   */
  static JobTemplate template(String project) {
    JobTemplate template = new JobTemplate();
    template.setAlgorithmId("algo");
    template.setProjectId(ServiceUtil.encodeToBase64(project));
    template.setPriority(0);
    return template;
  }

  /**
   * Waits for SCHEDULED so that callers can read and change the command afterwards.
   */
  static String run(String project) throws Exception {
    String id = adapter.runJob("session", template(project));
    await(() -> EVENTS.events.contains(id + " SCHEDULED"));
    return id;
  }

  /**
   * Reads the command with a null project, saves the new status and waits for its event. This
   * works because the CommandStatus names used here (EXECUTING, FINISHED) match the StatusType
   * names the recorder writes.
   */
  static CommandInfo move(String id, CommandStatus status) throws Exception {
    CommandInfo command = SERVER.getCommandInfo(null, id);
    command.status = status;
    SERVER.saveCommandInfo(command);
    await(() -> EVENTS.events.contains(id + " " + status));
    return command;
  }

  @Test
  public void sessions() {
    assertSame(adapter, ZalvoZaDrmaa2ServiceAdapterFactory.getAdapter());
    assertEquals("night", adapter.createJobSession("night").getSessionName());
    assertEquals("night", adapter.getJobSession("night").getSessionName());
    assertTrue(adapter.getAllJobSessions().stream().anyMatch(s -> s.getSessionName().equals("night")));
    // A second session with the same name is refused, in the locale currently set on the adapter.
    assertEquals("A job session named night already exists.", refusal(() -> adapter.createJobSession("night")));
    adapter.setLocale(new Locale("pt", "BR"));
    assertEquals("Já existe uma sessão de jobs chamada night.", refusal(() -> adapter.createJobSession("night")));

    // Unnamed sessions get generated names that start with "alice@" and differ on each call.
    String first = adapter.createJobSession(null).getSessionName();
    String second = adapter.createJobSession(null).getSessionName();
    assertTrue(first.startsWith("alice@") && second.startsWith("alice@"));
    assertFalse(first.equals(second));

    adapter.setLocale(Locale.ENGLISH);
    // With no DAO factory even session creation is refused; resetHost sets the factory back.
    ServiceAdapter.setDAOFactory(null);
    assertEquals("The job DAO was not found.", refusal(() -> adapter.createJobSession("day")));
  }

  @Test
  public void runJob() throws Exception {
    JobTemplate template = template("p1");
    template.setDescription("sum");
    template.setPriority(2);
    template.setEmail(Arrays.asList("a@x.org", "b@x.org"));
    template.setEmailOnTerminated(true);
    template.setCandidateMachines(Arrays.asList("m1", "m2"));
    LinkedHashMap<String, Object> extra = new LinkedHashMap<>();
    extra.put("queue", "fast");
    template.setExtraProperties(extra);
    String id = adapter.runJob("session", template);

    // The scheduler keeps the submission under the job id, so the template's fields can be checked
    // as the adapter passed them on.
    CommandSubmission submission = SchedulerService.submissions.get(id);
    assertEquals("sum", submission.description);
    // Template priority 2 becomes Priority.HIGH.
    assertEquals(Priority.HIGH, submission.priority);
    assertEquals(Arrays.asList("a@x.org", "b@x.org"), Arrays.asList(submission.emailList));
    assertTrue(submission.mailAtEnd);
    // Of the candidate machines, only the first one, m1, is used.
    assertEquals("m1", submission.machine);
    assertEquals("{queue=fast}", submission.extraInfo.toString());

    assertEquals("No job template was given.", refusal(() -> adapter.runJob("session", null)));
    JobTemplate noAlgorithm = template("p1");
    noAlgorithm.setAlgorithmId(null);
    assertEquals("The job template names no algorithm.", refusal(() -> adapter.runJob("session", noAlgorithm)));
    JobTemplate unknownAlgorithm = template("p1");
    unknownAlgorithm.setAlgorithmId("nope");
    // The message shows version null because the template sets none.
    assertEquals("The server does not know the algorithm nope, version null.",
      refusal(() -> adapter.runJob("session", unknownAlgorithm)));
    // The message quotes the project id in the encoded form the template holds, not decoded.
    assertEquals("The project bm93aGVyZQ== does not exist.",
      refusal(() -> adapter.runJob("session", template("nowhere"))));
    adapter.setLocale(new Locale("pt", "BR"));
    assertEquals("O projeto bm93aGVyZQ== não existe.", refusal(() -> adapter.runJob("session", template("nowhere"))));
  }

  @Test
  public void tracking() throws Exception {
    String id = run("p1");
    Job job = adapter.getJob(id);
    assertEquals(StatusType.SCHEDULED, job.getState());
    assertEquals("alice", job.getJobOwner());
    assertEquals(ServiceUtil.encodeToBase64("p1"), job.getProjectId());
    String submitted = job.getSubmissionTime();

    // The scheduler assigns a machine while the command stays SCHEDULED.
    CommandInfo command = SERVER.getCommandInfo(null, id);
    command.sgaName = "node1";
    SERVER.saveCommandInfo(command);
    await(() -> "node1".equals(adapter.getJob(id).getExecutionMachine()));
    move(id, CommandStatus.EXECUTING);
    assertEquals("node1", adapter.getJob(id).getExecutionMachine());
    command.wallTimeSec = 42;
    command.finalizationInfo = new CommandFinalizationInfo(CommandFinalizationType.SUCCESS, 3, null);
    move(id, CommandStatus.FINISHED);
    job = adapter.getJob(id);
    assertEquals(StatusType.FINISHED, job.getState());
    // Four entries: SCHEDULED at submission, SCHEDULED again on the machine change, then EXECUTING
    // and FINISHED.
    assertEquals(Arrays.asList(StatusType.SCHEDULED, StatusType.SCHEDULED, StatusType.EXECUTING, StatusType.FINISHED),
      job.getStatusHistory().stream().map(StatusChangeHistory::getStatus).collect(Collectors.toList()));
    // Both the exit code and SUCCESS come from the finalization info set before FINISHED.
    assertEquals(Integer.valueOf(3), job.getExitCode());
    assertEquals(Job.ExitStatusEnum.SUCCESS, job.getExitStatus());
    // End time is the submission time plus wallTimeSec: a job submitted at 10:00:00 with 42
    // seconds ends at 10:00:42.
    assertEquals(LocalDateTime.parse(submitted).plusSeconds(42).toString(), job.getEndTime());

    String other = run("p1");
    // With NO_EXIT_CODE the code 5 is not reported: the exit code is null and the exit status is
    // UNKNOWN.
    SERVER.getCommandInfo(null, other).finalizationInfo
      = new CommandFinalizationInfo(CommandFinalizationType.NO_EXIT_CODE, 5, null);
    move(other, CommandStatus.FINISHED);
    assertNull(adapter.getJob(other).getExitCode());
    assertEquals(Job.ExitStatusEnum.UNKNOWN, adapter.getJob(other).getExitStatus());
  }

  @Test
  public void progressUntilRemoved() throws Exception {
    // A second listener, removed partway through, shows that removing it stops both kinds of
    // event.
    Recorder listener = new Recorder();
    adapter.addJobMonitorListener(listener);
    String id = run("p1");
    CommandInfo command = move(id, CommandStatus.EXECUTING);
    // The 5 ms sleep puts the progress change strictly after this time; LocalCache.valuesAfter
    // only keeps times greater than the one given.
    long executing = System.currentTimeMillis();
    Thread.sleep(5);
    // Progress is set without saving, yet the listener still gets it through infoChanged.
    command.progressData = new ProgressData("10%");
    await(() -> listener.events.contains(id + " 10%"));
    assertEquals("10%", adapter.getJob(id).getProgressInfo());
    // The progress change reaches the cache, so recent polling sees it.
    assertEquals(Arrays.asList(id), ids(adapter.getLastJobs(executing, null, id)));

    adapter.removeJobMonitorListener(listener);
    command.progressData = new ProgressData("20%");
    // Waiting on the shared recorder makes sure the 20% event was sent before checking that the
    // removed listener did not get it.
    await(() -> EVENTS.events.contains(id + " 20%"));
    move(id, CommandStatus.FINISHED);
    assertFalse(listener.events.contains(id + " 20%") || listener.events.contains(id + " FINISHED"));
  }

  @Test
  public void queries() throws Exception {
    // One second in the past, so both jobs run below are changed after it.
    long before = System.currentTimeMillis() - 1000;
    String first = run("p1");
    String second = run("p2");
    String p2 = ServiceUtil.encodeToBase64("p2");
    assertEquals(first, adapter.getJob(first).getJobId());
    List<String> ofP2 = ids(adapter.getJobs(p2, null));
    assertTrue(ofP2.contains(second) && !ofP2.contains(first));
    assertTrue(ids(adapter.getJobs(null, before)).containsAll(Arrays.asList(first, second)));
    // A time one minute ahead matches no job.
    assertTrue(adapter.getJobs(null, System.currentTimeMillis() + 60000).isEmpty());
    assertTrue(ids(adapter.getJobs(null, null)).containsAll(Arrays.asList(first, second)));

    // Recent changes come from the cache: no DAO is needed.
    ServiceAdapter.setDAOFactory(null);
    assertEquals(Arrays.asList(first), ids(adapter.getLastJobs(before, null, first)));
    ofP2 = ids(adapter.getLastJobs(before, p2, null));
    assertTrue(ofP2.contains(second) && !ofP2.contains(first));
    // Ten minutes back, the test expects a refusal when there is no DAO, so the adapter does not
    // answer that range from the cache alone. The message is not checked.
    long old = System.currentTimeMillis() - 600000;
    refusal(() -> adapter.getLastJobs(old, null, first));

    ServiceAdapter.setDAOFactory(DAO_FACTORY);
    // With the DAO back, the same ten-minute range is answered.
    assertEquals(Arrays.asList(first), ids(adapter.getLastJobs(old, null, first)));
    assertTrue(ids(adapter.getLastJobs(old, p2, null)).contains(second));
  }

  static List<String> ids(Collection<Job> jobs) {
    return jobs.stream().map(Job::getJobId).collect(Collectors.toList());
  }

  @Test
  public void logFile() throws Exception {
    String id = run("p1");
    // The adapter reads the log from <id>.log in the job's project directory.
    Files.writeString(ProjectService.root.resolve("p1").resolve(id + ".log"), "one\ntwo\n");
    assertEquals("one\ntwo\n", adapter.getLogFile(id).toString());

    // With a second output file, each file's content comes after a "\n---- name ----\n" header,
    // and a file that does not exist gives only its header.
    SERVER.getCommandInfo(null, id).getConfigurator().getStandardOutputFiles().add(new FileURLValue("missing.log"));
    assertEquals("\n---- " + id + ".log ----\none\ntwo\n\n---- missing.log ----\n", adapter.getLogFile(id).toString());
  }

  @Test
  public void localCacheRules() throws Exception {
    // A value put at time t is dropped by the first call after t+200, because dropExpired removes
    // times below now-200. So after 300 ms valuesAfter(0) is empty.
    LocalCache<String, Integer> cache = new LocalCache<>(200);
    assertNull(cache.put("a", 1));
    assertEquals(Integer.valueOf(1), cache.put("a", 2));
    assertEquals(Arrays.asList(2), cache.valuesAfter(0));
    Thread.sleep(300);
    assertTrue(cache.valuesAfter(0).isEmpty());
  }
}
