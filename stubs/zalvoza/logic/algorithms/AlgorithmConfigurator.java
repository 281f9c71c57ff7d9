// Stands in for the job server's configuration of one algorithm version to run.
package zalvoza.logic.algorithms;

import java.util.LinkedHashSet;
import java.util.Set;
import zalvoza.logic.algorithms.parameters.FileURLValue;

public class AlgorithmConfigurator {
  private final String algorithmName;
  private final Object algorithmVersionId;
  private final Set<FileURLValue> standardOutputFiles = new LinkedHashSet<>();

  public AlgorithmConfigurator(String algorithmName, Object algorithmVersionId) {
    this.algorithmName = algorithmName;
    this.algorithmVersionId = algorithmVersionId;
  }

  public String getAlgorithmName() {
    return algorithmName;
  }

  public Object getAlgorithmVersionId() {
    return algorithmVersionId;
  }

  public Set<FileURLValue> getStandardOutputFiles() {
    return standardOutputFiles;
  }
}
