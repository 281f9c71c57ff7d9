package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.CommandInfo;
import zalvoza.logic.User;
import zalvoza.server.Service;
import zalvoza.server.services.sgaservice.SGAService;

import ibase.rest.api.drmaa2.v1.adapter.JobDAO;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;

/**
 * This class monitors the jobs to detect changes of their progress info.
 */
public class JobInfoMonitor {

  /**
   * The DAO to jobs.
   */
  private JobDAO jobDAO = null;

  /**
   * The listeners.
   */
  private Collection<JobMonitorListener> jobsListener = Collections.synchronizedList(new ArrayList<>());

  /**
   * Creates a new instance.
   */
  public JobInfoMonitor(JobDAO jobDAO) {
    this.jobDAO = jobDAO;
    // The single thread runs for the life of the process and polls only while listeners exist.
    Executors.newSingleThreadExecutor().execute(updateJobInfoTask);
  }

  /**
   * Adds a listener to monitor the jobs.
   *
   * @param listener The listener.
   */
  public synchronized void addJobMonitorListener(JobMonitorListener listener) {
    jobsListener.add(listener);
    // Wakes the polling thread, which waits on this monitor while there are no listeners. The
    // method must hold the lock for notify().
    notify();
  }

  /**
   * Removes a listener to end to monitor the job changes.
   *
   * @param listener The listener
   */
  public synchronized void removeJobMonitorListener(JobMonitorListener listener) {
    jobsListener.remove(listener);
  }

  /**
   * Updates the progress info of the jobs.
   */
  private Runnable updateJobInfoTask = new Runnable() {
    @Override
    public void run() {
      while (true) {
        synchronized (JobInfoMonitor.this) {
          // Loops around wait() so a spurious wakeup with no listeners goes back to sleep.
          while (jobsListener.isEmpty()) {
            try {
              JobInfoMonitor.this.wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        // Reads the SGA commands as the admin user.
        Service.setUserId(User.getAdminId());
        Vector<CommandInfo> infos = SGAService.getInstance().getAllSGACommands();
        List<Job> jobs = new LinkedList<>();
        for (CommandInfo info : infos) {
          if (info.getProgressData() != null) {
            Job job = jobDAO.findJobById(info.getId());
            // A job is updated and reported only when its progress description differs from the
            // stored one. Jobs unknown to the DAO are ignored.
            if (job != null && !info.getProgressData().getDescription().equals(job.getProgressInfo())) {
              job.setProgressInfo(info.getProgressData().getDescription());
              // ISO text from LocalDateTime, which the adapter parses back when filtering by time.
              job.setLastModifiedTime(LocalDateTime.now().toString());
              jobDAO.updateJob(job);
              jobs.add(job);
            }
          }
        }
        synchronized (JobInfoMonitor.this) {
          if (!jobs.isEmpty()) {
            // A snapshot array lets listeners be added or removed while this loop runs.
            for (JobMonitorListener l : jobsListener.toArray(new JobMonitorListener[0])) {
              l.infoChanged(jobs);
            }
          }
        }

        try {
          // One polling pass per second at most.
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
    }
  };


}
