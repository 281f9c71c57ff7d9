// Stands in for the REST API host's model of one entry in a job's status history.
package ibase.rest.model.drmaa2.v1;

public class StatusChangeHistory {
  private StatusType status;
  private String timestamp;

  public StatusType getStatus() {
    return status;
  }

  public void setStatus(StatusType status) {
    this.status = status;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
