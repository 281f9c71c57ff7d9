// Stands in for the job server's record of one command; the scheduler stand-in and the host fill it.
package zalvoza.logic;

import java.util.Date;
import zalvoza.logic.algorithms.AlgorithmConfigurator;

public class CommandInfo {
  public String id;
  public Object projectId;
  public Object userId;
  public AlgorithmConfigurator configurator;
  public String description;
  public Priority priority;
  public CommandStatus status;
  public Date submittedDate;
  public int submissionAttempts;
  public boolean automatic;
  public boolean queued;
  public String sgaName;
  public ProgressData progressData;
  public CommandFinalizationInfo finalizationInfo;
  public int cpuTimeSec;
  public int userTimeSec;
  public int wallTimeSec;
  public int ramMemoryMB;
  public int swapMemoryMB;
  public double cpuPerc;
  public double ramMemoryPerc;
  public double swapMemoryPerc;
  public int bytesInKB;
  public int bytesOutKB;
  public int diskBytesReadKB;
  public int diskBytesWriteKB;
  public int globalPosition;

  public String getId() {
    return id;
  }

  public Object getProjectId() {
    return projectId;
  }

  public Object getUserId() {
    return userId;
  }

  public AlgorithmConfigurator getConfigurator() {
    return configurator;
  }

  public String getDescription() {
    return description;
  }

  public Priority getPriority() {
    return priority;
  }

  public CommandStatus getStatus() {
    return status;
  }

  public Date getSubmittedDate() {
    return submittedDate;
  }

  public int getSubmissionAttempts() {
    return submissionAttempts;
  }

  public boolean isAutomatic() {
    return automatic;
  }

  public boolean isQueued() {
    return queued;
  }

  public String getSGAName() {
    return sgaName;
  }

  public ProgressData getProgressData() {
    return progressData;
  }

  public CommandFinalizationInfo getFinalizationInfo() {
    return finalizationInfo;
  }

  public int getCpuTimeSec() {
    return cpuTimeSec;
  }

  public int getUserTimeSec() {
    return userTimeSec;
  }

  public int getWallTimeSec() {
    return wallTimeSec;
  }

  public int getRAMMemoryMB() {
    return ramMemoryMB;
  }

  public int getSwapMemoryMB() {
    return swapMemoryMB;
  }

  public double getCpuPerc() {
    return cpuPerc;
  }

  public double getRAMMemoryPerc() {
    return ramMemoryPerc;
  }

  public double getSwapMemoryPerc() {
    return swapMemoryPerc;
  }

  public int getBytesInKB() {
    return bytesInKB;
  }

  public int getBytesOutKB() {
    return bytesOutKB;
  }

  public int getDiskBytesReadKB() {
    return diskBytesReadKB;
  }

  public int getDiskBytesWriteKB() {
    return diskBytesWriteKB;
  }

  public int getGlobalPosition() {
    return globalPosition;
  }
}
