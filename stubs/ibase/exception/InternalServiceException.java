// Stands in for the REST API host's error that it answers as an internal server error.
package ibase.exception;

public class InternalServiceException extends RuntimeException {
  public InternalServiceException(String message) {
    super(message);
  }

  public InternalServiceException(Throwable cause) {
    super(cause);
  }
}
