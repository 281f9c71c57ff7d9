// Stands in for the job server's remote algorithm service.
package zalvoza.remote;

import zalvoza.logic.algorithms.AlgorithmConfigurator;

public interface AlgorithmServiceInterface {
  AlgorithmConfigurator createAlgorithmConfigurator(String algorithmName, String versionId);
}
