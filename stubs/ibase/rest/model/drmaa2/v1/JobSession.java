// Stands in for the REST API host's model of a DRMAA2 job session.
package ibase.rest.model.drmaa2.v1;

public class JobSession {
  private String sessionName;

  public String getSessionName() {
    return sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }
}
