// Stands in for the REST API host's DAO factory: it hands out one in-memory JobDAO.
package ibase.rest.api.drmaa2.v1.factories;

import ibase.rest.api.drmaa2.v1.adapter.JobDAO;

public class Drmaa2DAOFactory {
  private final JobDAO jobDAO = new JobDAO();

  public JobDAO getJobDAO() {
    return jobDAO;
  }
}
