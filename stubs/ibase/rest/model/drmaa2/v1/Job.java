// Stands in for the REST API host's model of a DRMAA2 job.
package ibase.rest.model.drmaa2.v1;

import java.util.List;

public class Job {
  public enum ExitStatusEnum {
    UNDEFINED, UNKNOWN, SUCCESS, EXECUTION_ERROR, JOB_IDENTIFIER_NOT_FOUND, UNEXPECTED_MACHINE_ERROR,
    FAILED_SETUP_EXECUTION_ENVIRONMENT, NO_MACHINE_AVAILABLE, PROJECT_NOT_FOUND, NO_PERMISSION, KILLED, LOST
  }

  private String jobId;
  private String sessionId;
  private String projectId;
  private String algorithmId;
  private String algorithmVersion;
  private String description;
  private String jobOwner;
  private String executionMachine;
  private String submissionMachine;
  private String submissionTime;
  private String endTime;
  private String lastModifiedTime;
  private String progressInfo;
  private Boolean automaticallyMachineSelection;
  private Integer numberOfAttempts;
  private Integer priority;
  private Integer exitCode;
  private Integer cpuTime;
  private Integer wallclockTime;
  private Integer ramMemory;
  private ExitStatusEnum exitStatus;
  private StatusType state;
  private List<StatusChangeHistory> statusHistory;

  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public void setAlgorithmId(String algorithmId) {
    this.algorithmId = algorithmId;
  }

  public void setAlgorithmVersion(String algorithmVersion) {
    this.algorithmVersion = algorithmVersion;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getJobOwner() {
    return jobOwner;
  }

  public void setJobOwner(String jobOwner) {
    this.jobOwner = jobOwner;
  }

  public String getExecutionMachine() {
    return executionMachine;
  }

  public void setExecutionMachine(String executionMachine) {
    this.executionMachine = executionMachine;
  }

  public void setSubmissionMachine(String submissionMachine) {
    this.submissionMachine = submissionMachine;
  }

  public String getSubmissionTime() {
    return submissionTime;
  }

  public void setSubmissionTime(String submissionTime) {
    this.submissionTime = submissionTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(String lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public String getProgressInfo() {
    return progressInfo;
  }

  public void setProgressInfo(String progressInfo) {
    this.progressInfo = progressInfo;
  }

  public void setAutomaticallyMachineSelection(Boolean automaticallyMachineSelection) {
    this.automaticallyMachineSelection = automaticallyMachineSelection;
  }

  public void setNumberOfAttempts(Integer numberOfAttempts) {
    this.numberOfAttempts = numberOfAttempts;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public void setExitCode(Integer exitCode) {
    this.exitCode = exitCode;
  }

  public void setCpuTime(Integer cpuTime) {
    this.cpuTime = cpuTime;
  }

  public void setWallclockTime(Integer wallclockTime) {
    this.wallclockTime = wallclockTime;
  }

  public void setRamMemory(Integer ramMemory) {
    this.ramMemory = ramMemory;
  }

  public ExitStatusEnum getExitStatus() {
    return exitStatus;
  }

  public void setExitStatus(ExitStatusEnum exitStatus) {
    this.exitStatus = exitStatus;
  }

  public StatusType getState() {
    return state;
  }

  public void setState(StatusType state) {
    this.state = state;
  }

  public List<StatusChangeHistory> getStatusHistory() {
    return statusHistory;
  }

  public void setStatusHistory(List<StatusChangeHistory> statusHistory) {
    this.statusHistory = statusHistory;
  }
}
