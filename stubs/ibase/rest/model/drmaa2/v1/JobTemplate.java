// Stands in for the REST API host's model of a DRMAA2 job template.
package ibase.rest.model.drmaa2.v1;

import java.util.List;

public class JobTemplate {
  private String algorithmId;
  private String algorithmVersion;
  private String projectId;
  private String description;
  private Integer priority;
  private List<String> email;
  private Boolean emailOnTerminated;
  private List<String> candidateMachines;
  private Object extraProperties;

  public String getAlgorithmId() {
    return algorithmId;
  }

  public void setAlgorithmId(String algorithmId) {
    this.algorithmId = algorithmId;
  }

  public String getAlgorithmVersion() {
    return algorithmVersion;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public List<String> getEmail() {
    return email;
  }

  public void setEmail(List<String> email) {
    this.email = email;
  }

  public Boolean getEmailOnTerminated() {
    return emailOnTerminated;
  }

  public void setEmailOnTerminated(Boolean emailOnTerminated) {
    this.emailOnTerminated = emailOnTerminated;
  }

  public List<String> getCandidateMachines() {
    return candidateMachines;
  }

  public void setCandidateMachines(List<String> candidateMachines) {
    this.candidateMachines = candidateMachines;
  }

  public Object getExtraProperties() {
    return extraProperties;
  }

  public void setExtraProperties(Object extraProperties) {
    this.extraProperties = extraProperties;
  }
}
