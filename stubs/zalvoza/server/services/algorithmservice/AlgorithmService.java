// Stands in for the job server's algorithm repository: it knows the algorithms and versions the host registers.
package zalvoza.server.services.algorithmservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.remote.AlgorithmServiceInterface;

public class AlgorithmService implements AlgorithmServiceInterface {
  private static final Map<String, List<String>> VERSIONS = new ConcurrentHashMap<>();

  public static void register(String algorithmName, String... versionIds) {
    VERSIONS.put(algorithmName, List.of(versionIds));
  }

  @Override
  public AlgorithmConfigurator createAlgorithmConfigurator(String algorithmName, String versionId) {
    List<String> versions = VERSIONS.get(algorithmName);
    if (versions == null || versions.isEmpty() || versionId != null && !versions.contains(versionId)) {
      return null;
    }
    return new AlgorithmConfigurator(algorithmName, versionId != null ? versionId : versions.get(versions.size() - 1));
  }
}
