// Stands in for the job server's remote project service.
package zalvoza.remote;

import zalvoza.logic.ClientProjectFile;

public interface ProjectServiceInterface {
  boolean existsFile(Object projectId, String[] path);

  ClientProjectFile getChild(Object projectId, String[] path);
}
