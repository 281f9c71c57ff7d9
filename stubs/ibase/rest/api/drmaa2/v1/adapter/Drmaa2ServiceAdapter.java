// Stands in for the REST API host's interface through which it calls a DRMAA2 service adapter.
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.JobSession;
import ibase.rest.model.drmaa2.v1.JobTemplate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public interface Drmaa2ServiceAdapter {
  void setLocale(Locale locale);

  JobSession createJobSession(String sessionName);

  JobSession getJobSession(String name);

  List<JobSession> getAllJobSessions();

  String runJob(String jobSessionId, JobTemplate jobTemplate);

  Job getJob(String jobId);

  List<Job> getJobs(String projectId, Long modifiedAfter);

  Collection<Job> getLastJobs(Long modifiedAfter, String projectId, String jobId);

  StringBuffer getLogFile(String jobId);

  void addJobMonitorListener(JobMonitorListener listener);

  void removeJobMonitorListener(JobMonitorListener listener);
}
