// Stands in for the REST API host's job store: an in-memory one.
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.Job;
import ibase.rest.model.drmaa2.v1.JobSession;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JobDAO {
  private final Map<String, JobSession> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, Job> jobs = Collections.synchronizedMap(new LinkedHashMap<>());

  public boolean containsJobSession(String name) {
    return sessions.containsKey(name);
  }

  public void insertJobSession(JobSession session) {
    sessions.put(session.getSessionName(), session);
  }

  public JobSession findJobSessionById(String name) {
    return sessions.get(name);
  }

  public List<JobSession> findAllJobSessions() {
    return new ArrayList<>(sessions.values());
  }

  public boolean containsJob(String jobId) {
    return jobs.containsKey(jobId);
  }

  public void insertJob(Job job) {
    jobs.put(job.getJobId(), job);
  }

  public void updateJob(Job job) {
    jobs.put(job.getJobId(), job);
  }

  public Job findJobById(String jobId) {
    return jobs.get(jobId);
  }

  public List<Job> findAllJobs() {
    return new ArrayList<>(jobs.values());
  }

  public List<Job> findJobs(String projectId, Long modifiedAfter) {
    return findAllJobs().stream()
      .filter(j -> projectId == null || projectId.isEmpty() || projectId.equals(j.getProjectId()))
      .filter(j -> modifiedAfter == null || LocalDateTime.parse(j.getLastModifiedTime())
        .isAfter(LocalDateTime.ofInstant(Instant.ofEpochMilli(modifiedAfter), ZoneId.systemDefault())))
      .collect(Collectors.toList());
  }
}
