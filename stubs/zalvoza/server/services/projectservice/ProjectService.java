// Stands in for the job server's project service: a project is a folder under the root that the host sets.
package zalvoza.server.services.projectservice;

import java.nio.file.Files;
import java.nio.file.Path;
import zalvoza.logic.ClientProjectFile;
import zalvoza.remote.ProjectServiceInterface;

public class ProjectService implements ProjectServiceInterface {
  public static volatile Path root;

  private static Path resolve(Object projectId, String[] path) {
    return root.resolve(projectId.toString()).resolve(String.join("/", path));
  }

  @Override
  public boolean existsFile(Object projectId, String[] path) {
    return Files.exists(resolve(projectId, path));
  }

  @Override
  public ClientProjectFile getChild(Object projectId, String[] path) {
    return new ClientProjectFile(resolve(projectId, path));
  }
}
