/*
 * Translates DRMAA2 REST calls into ZalvoZa operations: sessions and jobs are read and written
 * through a JobDAO fetched from the DAO factory on each call, submissions are built from a
 * validated JobTemplate and sent to the scheduler service, and logs are assembled from a command's
 * standard output files in its project. The constructor wires a JobStateListener, fed by command
 * status events, and a JobInfoMonitor, which polls progress, to an internal listener that stores
 * each changed job in a LocalCache with a 300000 ms window. getLastJobs answers from that cache
 * while the requested time lies inside the window and falls back to the DAO otherwise. External
 * listeners are registered with, and removed from, both the state listener and the monitor.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.ClientProjectFile;
import zalvoza.logic.CommandFinalizationInfo;
import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.CommandStatus;
import zalvoza.logic.CommandSubmission;
import zalvoza.logic.FailureFinalizationType;
import zalvoza.logic.Priority;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.logic.algorithms.parameters.FileURLValue;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.remote.ProjectServiceInterface;
import zalvoza.remote.SchedulerServiceInterface;
import zalvoza.server.services.commandpersistenceservice.CommandPersistenceService;

import ibase.common.ServiceAdapter;
import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.api.drmaa2.v1.factories.Drmaa2DAOFactory;
import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.JobSession;
import ibase.rest.model.drmaa2.v1.JobTemplate;
import ibase.rest.model.drmaa2.v1.StatusType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import tecgraf.javautils.core.timestamp.TStamp32;

/**
 * Bridges ZalvoZa commands and the DRMAA2 REST API, keeping a short-lived in-memory copy of
 * recently changed jobs so that recent polling can be answered without the DAO.
 */
public class ZalvoZaDrmaa2ServiceAdapter implements Drmaa2ServiceAdapter {

  /**
   * Base Name for reading the locale aware messages.
   */
  public static final String RESOURCE_BUNDLE
    = ZalvoZaDrmaa2ServiceAdapter.class.getSimpleName();

  /**
   * The {@link JobStateListener}
   */
  private final JobStateListener jobStateListener;

  /**
   * The {@link JobInfoMonitor}.
   */
  private final JobInfoMonitor jobInfoMonitor;

  /**
   * The {@link LocalCache}.
   */
  private final LocalCache<String, Job> localCache;

  /**
   * The cache time.
   */
  private final long cacheTime = 300000;

  /**
   * Returns the {@link JobDAO}.
   *
   * @return the {@link JobDAO}.
   * @throws InternalServiceException if the DAO could not be found.
   */
  private JobDAO getJobDAO() {
    // The factory is looked up by its class; a null result means no DRMAA2 DAO factory is
    // available, and the error text is translated in the locale held by the administration
    // service.
    Drmaa2DAOFactory factory = ServiceAdapter.getDAOFactory(Drmaa2DAOFactory.class);
    if (factory == null) {
      String message = ServiceUtil.getTranslator(getBundle(
        ClientRemoteLocator.administrationService.getCurrentLocale())
      ).message("job.dao.not.found");
      throw new InternalServiceException(message);
    }
    return factory.getJobDAO();
  }

  /**
   * Returns whether the session name is unique and can be created.
   *
   * @param sessionName The name of the session.
   *
   * @return Whether the name is unique or not.
   */
  private boolean isUnique(String sessionName) {
    // A name counts as unique only when the DAO holds no session under it.
    return !getJobDAO().containsJobSession(sessionName);
  }

  /**
   * Returns an unique session name.
   *
   * @param userId The id of the user.
   *
   * @return An unique session name.
   */
  private String generateUniqueSessionName(String userId) {
    // The name joins the user id and the textual TStamp32 timestamp with "@", so two calls for the
    // same user differ only by their timestamps; the result is not checked against the DAO.
    return String.format("%s@%s", userId, new TStamp32().toString());
  }

  /**
   * Returns the error messages translator for the locale specified.
   *
   * @param locale The locale to be used by translator.
   *
   * @return The translator.
   */
  private ResourceBundle getBundle(Locale locale) {
    // The bundle is looked up by the simple class name plus the locale suffix, using this class's
    // own class loader to find the resources.
    return ResourceBundle.getBundle(ZalvoZaDrmaa2ServiceAdapter.RESOURCE_BUNDLE, locale, this
      .getClass().getClassLoader());
  }

  /**
   * Returns {@link Job.ExitStatusEnum} related to the command finalization info.
   * 
   * @param type the type of the finalization of the command.
   * 
   * @param cause the failure cause when it is not a successful end.
   * 
   * @return the exit status of the job.
   */
  private Job.ExitStatusEnum getExitStatus(CommandFinalizationType type, FailureFinalizationType cause) {
    // UNDEFINED is the fallback for an unlisted finalization type. The cause is only examined when
    // the type is FAILED, so other types ignore a null cause.
    Job.ExitStatusEnum result = Job.ExitStatusEnum.UNDEFINED;
    switch (type) {
      case END:
        // END and NO_EXIT_CODE both report UNKNOWN, since neither carries a usable outcome.
        result = Job.ExitStatusEnum.UNKNOWN;
        break;
      case NO_EXIT_CODE:
        result = Job.ExitStatusEnum.UNKNOWN;
        break;
      case SUCCESS:
        result = Job.ExitStatusEnum.SUCCESS;
        break;
      case EXECUTION_ERROR:
        result = Job.ExitStatusEnum.EXECUTION_ERROR;
        break;
      case FAILED:
        switch (cause) {
          case UNKNOWN:
            result = Job.ExitStatusEnum.UNKNOWN;
            break;
          case COMMAND_IDENTIFIER_NOT_FOUND:
            result = Job.ExitStatusEnum.JOB_IDENTIFIER_NOT_FOUND;
            break;
          case SGA_EXECUTION_ERROR:
            result = Job.ExitStatusEnum.UNEXPECTED_MACHINE_ERROR;
            break;
          case FAILED_SETUP_EXECUTION_ENVIRONMENT:
            result = Job.ExitStatusEnum.FAILED_SETUP_EXECUTION_ENVIRONMENT;
            break;
          case NO_SGA_AVAILABLE_TO_ROOT_COMMAND:
          case SGA_IS_NOT_AVAILABLE:
            result = Job.ExitStatusEnum.NO_MACHINE_AVAILABLE;
            break;
          case PROJECT_NOT_FOUND:
            result = Job.ExitStatusEnum.PROJECT_NOT_FOUND;
            break;
          case USER_WITHOUT_PERMISSION_FOR_EXECUTION:
            result = Job.ExitStatusEnum.NO_PERMISSION;
            break;
          // Any failure cause not listed above is reported as KILLED.
          default:
            result = Job.ExitStatusEnum.KILLED;
            break;
        }
        break;
      case KILLED:
        result = Job.ExitStatusEnum.KILLED;
        break;
      case LOST:
        result = Job.ExitStatusEnum.LOST;
        break;
      default:
        result = Job.ExitStatusEnum.UNDEFINED;
        break;
    }
    return result;
  }

  /**
   * Updates the job info.
   *
   * @param cmdInfo the command info.
   * @param job the job to be updated.
   *
   * @return the job updated.
   */
  private Job updateJobInfo(CommandInfo cmdInfo, Job job) {
    // State and attempt count are refreshed on every call, whatever phase the command is in.
    job.setState(getJobState(cmdInfo));
    job.setNumberOfAttempts(cmdInfo.getSubmissionAttempts());
    // the final info fields will be only after finalize state
    CommandFinalizationInfo finalizationInfo = cmdInfo.getFinalizationInfo();
    if (finalizationInfo != null) {
      job.setExitCode(finalizationInfo.getExitCode());
      job.setExitStatus(getExitStatus(finalizationInfo.getFinalizationType(), finalizationInfo.getFailureCause()));
      job.setCpuTime(cmdInfo.getCpuTimeSec());
      job.setWallclockTime(cmdInfo.getWallTimeSec());
      // A null SGA name becomes an empty string, so the execution machine is never set to null
      // here.
      job.setExecutionMachine(cmdInfo.getSGAName() != null ? cmdInfo.getSGAName() : "");
      job.setRamMemory(cmdInfo.getRAMMemoryMB());
    }
    return job;
  }

  /**
   * Prints the information of the {@link CommandInfo}
   * @param cmdInfo A {@link CommandInfo}
   */
  private void printDetailedJobInfo(CommandInfo cmdInfo) {
    // Writes one labelled line per resource figure to standard output, under a header naming the
    // command id.
    System.out.println("---- DADOS DETALHADOS DO JOB " + cmdInfo.getId() + " ----");
    System.out.println("---- CpuTimeSec: " + cmdInfo.getCpuTimeSec());
    System.out.println("---- CpuPerc: " + cmdInfo.getCpuPerc());
    System.out.println("---- WallTimeSec: " + cmdInfo.getWallTimeSec());
    System.out.println("---- BytesInKB: " + cmdInfo.getBytesInKB());
    System.out.println("---- BytesOutKB: " + cmdInfo.getBytesOutKB());
    System.out.println("---- DiskBytesReadKB: " + cmdInfo.getDiskBytesReadKB());
    System.out.println("---- DiskBytesWriteKB: " + cmdInfo.getDiskBytesWriteKB());
    System.out.println("---- GlobalPosition: " + cmdInfo.getGlobalPosition());
    System.out.println("---- Priority: " + cmdInfo.getPriority());
    System.out.println("---- RAMMemoryMB: " + cmdInfo.getRAMMemoryMB());
    System.out.println("---- RAMMemoryPerc: " + cmdInfo.getRAMMemoryPerc());
    System.out.println("---- SwapMemoryMB: " + cmdInfo.getSwapMemoryMB());
    System.out.println("---- SwapMemoryPerc: " + cmdInfo.getSwapMemoryPerc());
    System.out.println("---- UserTimeSec: " + cmdInfo.getUserTimeSec());
  }

  /**
   * Returns the current state of the job.
   * 
   * @param cmdInfo the command to get the state.
   *
   * @return the state of the job.
   */
  private StatusType getJobState(CommandInfo cmdInfo) {
    // The queued flag takes precedence over the status, so a queued command whose status is
    // SCHEDULED is still reported as QUEUED; INIT and SCHEDULED both map to SCHEDULED.
    StatusType result = StatusType.UNKNOWN;
    CommandStatus cmdStatus = cmdInfo.getStatus();
    if (cmdInfo.isQueued()) {
      result = StatusType.QUEUED;
    } else {
      switch (cmdStatus) {
        case INIT:
        case SCHEDULED:
          result = StatusType.SCHEDULED;
          break;
        case UPLOADING:
          result = StatusType.UPLOADING;
          break;
        case EXECUTING:
          result = StatusType.EXECUTING;
          break;
        case DOWNLOADING:
          result = StatusType.DOWNLOADING;
          break;
        case FINISHED:
          result = StatusType.FINISHED;
          break;
        default:
          result = StatusType.UNKNOWN;
          break;
      }
    }
    return result;
  }

  /**
   * Constructor.
   */
  ZalvoZaDrmaa2ServiceAdapter() {
    // The cache listener is attached to the state listener before that listener is registered with
    // the persistence service, so status events never arrive while the cache has no listener.
    CommandPersistenceService persistenceService = CommandPersistenceService.getInstance();
    this.jobStateListener = new JobStateListener(getJobDAO());
    this.localCache = new LocalCache<>(this.cacheTime);
    // Both callbacks store jobs keyed by job id, so a later change to the same job replaces the
    // earlier cached copy.
    JobMonitorListener cacheListener = new JobMonitorListener() {

      @Override
      public void statusChanged(Job job) {
        localCache.put(job.getJobId(), job);
      }

      @Override
      public void infoChanged(List<Job> jobs) {
        jobs.forEach((job) -> {
          localCache.put(job.getJobId(), job);
        });
      }
    };
    this.jobStateListener.addJobMonitorListener(cacheListener);
    persistenceService.addCommandStatusListener(this.jobStateListener);
    // Constructing the monitor starts its polling thread straight away. The cache listener keeps
    // it polling, so progress changes reach the cache too.
    this.jobInfoMonitor = new JobInfoMonitor(getJobDAO());
    this.jobInfoMonitor.addJobMonitorListener(cacheListener);
    System.out.println("CommandPersistenceService: adiciona um listener de estado de comando");
  }

  @Override
  public void setLocale(Locale locale) {
    // Every translated error message in this class reads the locale back from the administration
    // service, so this setting affects all of them.
    ClientRemoteLocator.administrationService.setLocale(locale);
  }

  @Override
  public JobSession createJobSession(String sessionName) {
    // A duplicate name is rejected with a translated message that includes the name. A null name
    // is checked for uniqueness before it is replaced by a generated one.
    if (!isUnique(sessionName)) {
      String message = ServiceUtil.getTranslator(getBundle(
        ClientRemoteLocator.administrationService.getCurrentLocale())
      ).message("createJobSession.name.exists.error", sessionName);
      throw new InternalServiceException(message);
    }
    String currentUser = ServiceAdapter.getCurrenUser();
    // For example, a null name for user "u1" becomes "u1@" followed by the current timestamp.
    sessionName = sessionName == null ? generateUniqueSessionName(currentUser) : sessionName;
    JobSession jobSession = new JobSession();
    jobSession.setSessionName(sessionName);
    getJobDAO().insertJobSession(jobSession);
    return jobSession;
  }

  @Override
  public JobSession getJobSession(String name) {
    return getJobDAO().findJobSessionById(name);
  }

  @Override
  public List<JobSession> getAllJobSessions() {
    return getJobDAO().findAllJobSessions();
  }

  @Override
  public String runJob(String jobSessionId, JobTemplate jobTemplate) {
    // A missing template is rejected before any validation or submission work starts.
    if (jobTemplate == null) {
      String message = ServiceUtil.getTranslator(getBundle(
        ClientRemoteLocator.administrationService.getCurrentLocale())
      ).message("runJob.jobtemplate.missing.error");
      throw new InternalServiceException(message);
    }
    // The validator turns the template into an algorithm configurator and a project id for the
    // current user; both are needed to build the submission.
    JobTemplateValidator validator = new JobTemplateValidator(
      ServiceAdapter.getCurrenUser(), jobTemplate,
      ClientRemoteLocator.administrationService.getCurrentLocale()
    );
    // Generate config
    AlgorithmConfigurator configurator = validator.getAlgorithmConfigurator();
    CommandSubmission submission = new CommandSubmission(configurator, validator.getProjectId());
    submission.setDescription(jobTemplate.getDescription());
    // The template priority is used as an index into Priority.values(), so 0 picks the first
    // constant; an out-of-range value throws ArrayIndexOutOfBoundsException and a null priority
    // throws NullPointerException on unboxing.
    submission.setPriority(Priority.values()[jobTemplate.getPriority().intValue()]);

    // set e-mail optional params
    List<String> emails = jobTemplate.getEmail();
    if (emails != null) {
      // E-mail settings are applied only when present, so absent fields leave the submission
      // defaults untouched.
      submission.setEmailList(emails.toArray(new String[0]));
    }
    Boolean emailOnTerminated = jobTemplate.getEmailOnTerminated();
    if (emailOnTerminated != null) {
      submission.setMailAtEnd(emailOnTerminated);
    }

    // set candidate machines
    List<String> candidateMachines = jobTemplate.getCandidateMachines();
    // An empty list is skipped just like a null one.
    if (candidateMachines != null && candidateMachines.size() > 0) {
      // Only the first candidate machine is used
      submission.configureSimpleExecution(candidateMachines.get(0));
    }

    // set extra properties
    Object extraProperties = jobTemplate.getExtraProperties();
    if (extraProperties != null) {
      // Extra properties must arrive as a LinkedHashMap, and each value is cast to String, so a
      // non-string value throws ClassCastException; keys are added in insertion order.
      LinkedHashMap<String, Object> extraPropertiesMap = LinkedHashMap.class.cast(extraProperties);
      extraPropertiesMap.forEach((k, v) -> submission.addExtraInfo(k, (String) v));
    }

    // Submit config to Scheduler Service
    Set<CommandInfo> commandInfos = null;
    SchedulerServiceInterface schedulerService = ClientRemoteLocator.schedulerService;
    try {
      // Any failure from the remote submission, including errors, is wrapped in an
      // InternalServiceException.
      commandInfos = schedulerService.submitCommand(submission);
    } catch (Throwable e) {
      throw new InternalServiceException(e);
    }
    // The id of the first command in the returned set's iteration order becomes the job id; an
    // empty set would throw ArrayIndexOutOfBoundsException.
    CommandInfo cmdInfo = commandInfos.toArray(new CommandInfo[0])[0];
    return cmdInfo.getId();
  }

  @Override
  public Job getJob(String jobId) {
    return getJobDAO().findJobById(jobId);
  }

  @Override
  public List<Job> getJobs(String projectId, Long modifiedAfter) {
    // A filtered search runs when a non-empty project id or a time is given; for example, an empty
    // project id with a null time returns every job.
    if ((projectId != null && !projectId.isEmpty()) || modifiedAfter != null) {
      return getJobDAO().findJobs(projectId, modifiedAfter);
    } else {
      return getJobDAO().findAllJobs();
    }
  }

  public Collection<Job> getLastJobs(Long modifiedAfter, String projectId, String jobId) {
    // modifiedAfter is unboxed here, so a null value throws NullPointerException.
    long currentTime = System.currentTimeMillis();
    // The cache serves requests newer than the cache window; with now = 1,000,000 and
    // modifiedAfter = 800,000, 800,000 + 300,000 = 1,100,000 exceeds now, so the cache is used.
    // Only jobs that passed through the listeners are in it.
    if (currentTime < (modifiedAfter + this.cacheTime)) {
      return this.localCache.valuesAfter(modifiedAfter).stream()
        .filter((j) -> {
          // A job id filter takes precedence over the project filter when both are given.
          if (jobId != null) {
            return j.getJobId().equals(jobId);
          }
          if (projectId != null) {
            return j.getProjectId().equals(projectId);
          }
          return true;
        })
        .collect(Collectors.toList());

    } else if (jobId != null) {
      // The epoch millis become a local date-time in the system zone so they can be compared with
      // the stored ISO text of lastModifiedTime.
      LocalDateTime after = LocalDateTime.ofInstant(Instant.ofEpochMilli(modifiedAfter), ZoneId.systemDefault());
      Job job = getJobDAO().findJobById(jobId);
      // isAfter is strict, so a job modified exactly at the requested time is excluded.
      if (job == null || !LocalDateTime.parse(job.getLastModifiedTime()).isAfter(after)) {
        return new ArrayList<>();
      }
      return Collections.singletonList(job);
    } else {
      // Older requests without a job id go to the DAO, filtered by project and time.
      return getJobDAO().findJobs(projectId, modifiedAfter);
    }
  }

  @Override
  public StringBuffer getLogFile(String jobId) {
    CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;
    Job job = getJobDAO().findJobById(jobId);
    // The stored project id is Base64 encoded and must be decoded before the remote services can
    // use it; a missing job throws NullPointerException here.
    String projectId = ServiceUtil.decodeFromBase64(job.getProjectId());
    try {
      CommandInfo cmdInfo = commandService.getCommandInfo(projectId, job.getJobId());
      // The log consists of whatever standard output files the command's configurator declares.
      Set<FileURLValue> files = cmdInfo.getConfigurator().getStandardOutputFiles();
      return this.logOutputFile(files, projectId);
    } catch (RemoteException e) {
      throw new InternalServiceException(e);
    }
  }

  /**
   * Concatenates the standard output files into one buffer. When there is more than one file, each
   * is preceded by a header line with its path. A file that does not exist contributes only its
   * header, and an error on one file is printed and skipped so the remaining files are still read.
   */
  private StringBuffer logOutputFile(Set<FileURLValue> stdOutputFiles, Object projectId) {
    ProjectServiceInterface projectService = ClientRemoteLocator.projectService;
    StringWriter sw = new StringWriter();
    PrintWriter printWriter = new PrintWriter(sw);

    for (FileURLValue stdOutputFile : stdOutputFiles) {
      String[] stdOutputFilePath = stdOutputFile.getPathAsArray();
      InputStream fileFrom = null;
      try {
        // Write the name of the files
        if (stdOutputFiles.size() > 1) {
          printWriter.printf("\n---- %s ----\n", stdOutputFile.getPath());
        }
        if (projectService.existsFile(projectId, stdOutputFilePath)) {
          ClientProjectFile file = projectService.getChild(projectId, stdOutputFilePath);
          fileFrom = file.getInputStream();
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileFrom));
          String line = bufferedReader.readLine();
          while (line != null) {
            printWriter.println(line);
            line = bufferedReader.readLine();
          }
          printWriter.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The stream is closed in the finally block so it is released even when reading fails
        // partway.
        try {
          if (fileFrom != null) {
            fileFrom.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Closing the writer leaves the StringWriter's buffer readable, and that buffer is returned
    // directly.
    printWriter.close();

    return sw.getBuffer();
  }

  @Override
  public void addJobMonitorListener(JobMonitorListener listener) {
    // The listener goes to both sources so it receives status changes as well as progress changes;
    // removal below mirrors this.
    this.jobStateListener.addJobMonitorListener(listener);
    this.jobInfoMonitor.addJobMonitorListener(listener);
  }

  @Override
  public void removeJobMonitorListener(JobMonitorListener listener) {
    this.jobStateListener.removeJobMonitorListener(listener);
    this.jobInfoMonitor.removeJobMonitorListener(listener);
  }
}
