/*
 * Turns command status notifications into DRMAA2 Job records, stores them through the JobDAO and
 * passes each stored job to the registered JobMonitorListener instances. statusChanged hands each
 * notification to a single worker thread. That thread fetches the full CommandInfo from the remote
 * command persistence service and either builds a new Job (createJob) or refreshes the stored one
 * (updateJob). Both paths map the command status and the finalization type to the REST model enums
 * and append a timestamped entry to the job's status history. Listeners may be added or removed
 * from other threads while notifications are being processed.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.CommandFinalizationType;
import zalvoza.logic.CommandInfo;
import zalvoza.logic.ProgressData;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.remote.CommandPersistenceServiceInterface;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandInfo;
import zalvoza.server.plugin.service.commandpersistenceservice.ICommandStatusListener;

import ibase.common.ServiceUtil;
import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.StatusChangeHistory;
import ibase.rest.model.drmaa2.v1.StatusType;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listener para monitorar o status dos jobs.
 * @see ICommandStatusListener
 */
public class JobStateListener implements ICommandStatusListener {

	/**
	 * Single worker thread, so notifications run one at a time in submission order and the
	 * contains/find/insert sequence for one command never interleaves with another notification.
	 */
	private ExecutorService executor;
	
	private JobDAO jobDAO;
	
	/**
	 * Synchronized list because add and remove can be called from other threads while the worker
	 * thread copies it.
	 */
	private Collection<JobMonitorListener> jobsListener = Collections.synchronizedList(new ArrayList<>());
	
	public JobStateListener(JobDAO jobDAO) {
		this.executor = Executors.newSingleThreadExecutor();
		this.jobDAO = jobDAO;
	}
	
	@Override
	public void statusChanged(ICommandInfo commandInfo) {
		
		// Returns at once and the work runs later on the worker thread. The returned Future is
		// discarded, so an exception thrown by the DAO or by a listener ends that task without
		// being reported here.
		this.executor.submit(()->{
			
			Job job = null;
			System.out.println(">>> JobStateListener: " 
						+ commandInfo.getCommandId() 
						+ " " 
						+ commandInfo.getStatus().name());
			
			String commandId = commandInfo.getCommandId();
			// The first notification for a command creates and inserts the job; later ones update
			// the stored job. When the command cannot be read, the DAO and the listeners are left
			// untouched.
			if (jobDAO.containsJob(commandId)) {
				job = jobDAO.findJobById(commandId);
				job = updateJob(job, commandInfo);
				if (job == null) return;
				jobDAO.updateJob(job);
			}else {
				job = createJob(commandInfo);
				if (job == null) return;
				jobDAO.insertJob(job);
			}
			
			// Listeners receive the job only after it has been inserted or updated in the DAO. A
			// snapshot lets listeners be added or removed while this loop runs.
			for (JobMonitorListener listener : this.jobsListener.toArray(new JobMonitorListener[0])) {
				listener.statusChanged(job);
			}
		});
		
	}
	
	/**
	 * Builds a Job from the command's full CommandInfo. If any step throws, it returns null and
	 * the caller inserts nothing.
	 */
	private Job createJob(ICommandInfo commandInfo) {
		
		ICommandInfo.CommandStatus status = commandInfo.getStatus();
		
		CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;
		
		try {
			// The notification carries only ids and status, so every other field comes from this
			// remote lookup.
			CommandInfo cmdInfo = commandService.getCommandInfo(commandInfo.getProjectId(), commandInfo.getCommandId());
			
			Job job = new Job();
			
			job.setJobId(cmdInfo.getId());
			
			// The project id is stored Base64-encoded as projectId, while the raw value goes into
			// sessionId below.
			String projectId = ServiceUtil.encodeToBase64((String) cmdInfo.getProjectId());
			job.setAlgorithmId(cmdInfo.getConfigurator().getAlgorithmName());
			
			if(cmdInfo.getConfigurator().getAlgorithmVersionId() != null) 
				job.setAlgorithmVersion(cmdInfo.getConfigurator().getAlgorithmVersionId().toString());
			
			job.setAutomaticallyMachineSelection(cmdInfo.isAutomatic());
			job.setCpuTime(cmdInfo.getCpuTimeSec());
			job.setDescription(cmdInfo.getDescription());
			
			// End time is derived only for FINISHED and stays unset for every other state.
			if(status == ICommandInfo.CommandStatus.FINISHED) {
				job.setEndTime(calculateEndTime(cmdInfo.getSubmittedDate(), cmdInfo.getWallTimeSec()));
			}
			
			// JobStatus.SCHEDULED -> At the moment, the job is scheduled to run on a machine
			job.setExecutionMachine(
				(status == ICommandInfo.CommandStatus.SCHEDULED && cmdInfo.getSGAName() != null)?
					(cmdInfo.getSGAName()):("")
			);

			// An exit code is copied only when the finalization type says one exists, whereas the
			// exit status below needs only the finalization info to be present.
			if((status == ICommandInfo.CommandStatus.FINISHED) && 
			   (cmdInfo.getFinalizationInfo() != null) && 
			   (cmdInfo.getFinalizationInfo().getFinalizationType() != CommandFinalizationType.NO_EXIT_CODE)) 
								
				job.setExitCode(cmdInfo.getFinalizationInfo().getExitCode());
			
			if((status == ICommandInfo.CommandStatus.FINISHED) &&
					(cmdInfo.getFinalizationInfo() != null))
				
				job.setExitStatus(getExitStatus(cmdInfo.getFinalizationInfo().getFinalizationType()));
			

			job.setJobOwner((String) cmdInfo.getUserId());
			job.setNumberOfAttempts(cmdInfo.getSubmissionAttempts());
			// Priority is stored as its enum ordinal, so reordering the priority constants changes
			// the stored values.
			job.setPriority(cmdInfo.getPriority().ordinal());
			job.setProjectId(projectId);
			job.setRamMemory(cmdInfo.getRAMMemoryMB());
			job.setSessionId((String) cmdInfo.getProjectId());
			
			ProgressData progressData = cmdInfo.getProgressData();
			
			if(progressData != null)
				job.setProgressInfo(progressData.getDescription());
			
			StatusType currentStatus = getCurrentStatus(status);
			job.setState(currentStatus);
			
			// A new job starts with a one-entry history that holds its current status.
			List<StatusChangeHistory> statusHistory = new ArrayList<>();
			
			StatusChangeHistory statusChangeHistory = new StatusChangeHistory();
			statusChangeHistory.setStatus(currentStatus);
			statusChangeHistory.setTimestamp(LocalDateTime.now().toString());
			statusHistory.add(statusChangeHistory);
			job.setStatusHistory(statusHistory);
			
			job.setSubmissionMachine(cmdInfo.getSGAName() != null? cmdInfo.getSGAName():"");
			// Submission time is the submitted date rendered as an ISO local date-time in the
			// system default zone, with no offset.
			job.setSubmissionTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(cmdInfo.getSubmittedDate().getTime()), ZoneId.systemDefault()).toString());
			
			job.setWallclockTime(cmdInfo.getWallTimeSec());
			job.setLastModifiedTime(LocalDateTime.now().toString());
			return job;
					
		}catch(Throwable e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Refreshes the changeable fields of an already stored job in place and returns it, or returns
	 * null on any failure so that the caller skips the DAO update and the listeners. Owner,
	 * description, algorithm, project, session and submission fields keep the values createJob
	 * set.
	 */
	private Job updateJob(Job job, ICommandInfo commandInfo) {

		ICommandInfo.CommandStatus status = commandInfo.getStatus();

		CommandPersistenceServiceInterface commandService = ClientRemoteLocator.commandPersistenceService;

		try {
			CommandInfo cmdInfo = commandService.getCommandInfo(commandInfo.getProjectId(), commandInfo.getCommandId());

			job.setCpuTime(cmdInfo.getCpuTimeSec());

			if (status == ICommandInfo.CommandStatus.FINISHED) {
				job.setEndTime(calculateEndTime(cmdInfo.getSubmittedDate(), cmdInfo.getWallTimeSec()));
			}

			// JobStatus.SCHEDULED -> At the moment, the job is scheduled to run on a machine
			job.setExecutionMachine(
				(cmdInfo.getSGAName() != null) ?
					(cmdInfo.getSGAName()) : ("")
			);

			if ((status == ICommandInfo.CommandStatus.FINISHED)
					&& (cmdInfo.getFinalizationInfo() != null)
					&& (cmdInfo.getFinalizationInfo().getFinalizationType() != CommandFinalizationType.NO_EXIT_CODE)) {

				job.setExitCode(cmdInfo.getFinalizationInfo().getExitCode());
			}

			if ((status == ICommandInfo.CommandStatus.FINISHED) && (cmdInfo.getFinalizationInfo() != null)) {

				job.setExitStatus(getExitStatus(cmdInfo.getFinalizationInfo().getFinalizationType()));
			}

			job.setNumberOfAttempts(cmdInfo.getSubmissionAttempts());
			job.setPriority(cmdInfo.getPriority().ordinal());
			job.setRamMemory(cmdInfo.getRAMMemoryMB());

			StatusType currentStatus = getCurrentStatus(status);
			job.setState(currentStatus);
			
			// Appends to the stored list, so each notification for the command adds one history
			// entry. If the stored job has no list, the add throws and the catch drops the update.
			List<StatusChangeHistory> statusHistory = job.getStatusHistory();
			
			StatusChangeHistory statusChangeHistory = new StatusChangeHistory();
			statusChangeHistory.setStatus(currentStatus);
			statusChangeHistory.setTimestamp(LocalDateTime.now().toString());
			statusHistory.add(statusChangeHistory);

			ProgressData progressData = cmdInfo.getProgressData();

			if (progressData != null) {
				job.setProgressInfo(progressData.getDescription());
			}

			job.setWallclockTime(cmdInfo.getWallTimeSec());
			job.setLastModifiedTime(LocalDateTime.now().toString());

			return job;

		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Maps the finalization type to an exit status. END becomes UNDEFINED, and any type without
	 * its own case becomes UNKNOWN.
	 */
	private Job.ExitStatusEnum getExitStatus(CommandFinalizationType finalizationType) {
		
		switch (finalizationType) {
		case END:
			return Job.ExitStatusEnum.UNDEFINED;
		case KILLED:
			return Job.ExitStatusEnum.KILLED;
		case SUCCESS:
			return Job.ExitStatusEnum.SUCCESS;
		case LOST:
			return Job.ExitStatusEnum.LOST;

		default:
			return Job.ExitStatusEnum.UNKNOWN;
		}
		
	}
	
	/**
	 * Status values without a case here are reported as UNKNOWN.
	 */
	private StatusType getCurrentStatus(ICommandInfo.CommandStatus status) {
		
		switch (status) {
		case SCHEDULED:
			return StatusType.SCHEDULED;
		case INIT:
			return StatusType.INIT;
		case UPLOADING:
			return StatusType.UPLOADING;
		case EXECUTING:
			return StatusType.EXECUTING;
		case DOWNLOADING:
			return StatusType.DOWNLOADING;
			
		case FINISHED:
			return StatusType.FINISHED;

		default:
			return StatusType.UNKNOWN;
		}
	}
	
	/**
	 * Calcula o tempo final de execução do job
	 * @param submissionTime
	 * @param wallTimeSec
	 * @return String
	 */
	private String calculateEndTime(Date submissionTime, int wallTimeSec) {
		// Adds the wall time in milliseconds to the submission instant, so a submission at
		// 10:00:00 with 90 s of wall time yields 10:01:30. The 1000L makes the product a long, so
		// 3,000,000 s gives 3,000,000,000 ms without int overflow.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(submissionTime.getTime() + wallTimeSec * 1000L), ZoneId.systemDefault()).toString();
	}
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeJobMonitorListener(JobMonitorListener listener) {
		this.jobsListener.remove(listener);
	}
	
	public void addJobMonitorListener(JobMonitorListener listener) {
		this.jobsListener.add(listener);
	}

}
