// Stands in for the job server's handle on a file of a project.
package zalvoza.logic;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class ClientProjectFile {
  private final Path path;

  public ClientProjectFile(Path path) {
    this.path = path;
  }

  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(path);
  }
}
