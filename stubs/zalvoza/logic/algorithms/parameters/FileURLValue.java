// Stands in for the job server's path of a file inside a project.
package zalvoza.logic.algorithms.parameters;

public class FileURLValue {
  private final String path;

  public FileURLValue(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public String[] getPathAsArray() {
    return path.split("/");
  }
}
