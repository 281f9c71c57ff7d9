// Stands in for the job server's progress report of a running command.
package zalvoza.logic;

public class ProgressData {
  private final String description;

  public ProgressData(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
