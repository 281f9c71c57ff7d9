// Stands in for the REST API host's DRMAA2 job states.
package ibase.rest.model.drmaa2.v1;

public enum StatusType {
  UNKNOWN, INIT, QUEUED, SCHEDULED, UPLOADING, EXECUTING, DOWNLOADING, FINISHED
}
