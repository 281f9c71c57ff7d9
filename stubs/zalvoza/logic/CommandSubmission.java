// Stands in for the job server's request to run a command; the scheduler stand-in reads its fields.
package zalvoza.logic;

import java.util.LinkedHashMap;
import java.util.Map;
import zalvoza.logic.algorithms.AlgorithmConfigurator;

public class CommandSubmission {
  public final AlgorithmConfigurator configurator;
  public final Object projectId;
  public final Map<String, String> extraInfo = new LinkedHashMap<>();
  public String description;
  public Priority priority;
  public String[] emailList;
  public boolean mailAtEnd;
  public String machine;

  public CommandSubmission(AlgorithmConfigurator configurator, Object projectId) {
    this.configurator = configurator;
    this.projectId = projectId;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setEmailList(String[] emailList) {
    this.emailList = emailList;
  }

  public void setMailAtEnd(boolean mailAtEnd) {
    this.mailAtEnd = mailAtEnd;
  }

  public void configureSimpleExecution(String machine) {
    this.machine = machine;
  }

  public void addExtraInfo(String key, String value) {
    extraInfo.put(key, value);
  }
}
