package zalvoza.rest.adapter.drmaa2.v1;

import zalvoza.logic.algorithms.AlgorithmConfigurator;
import zalvoza.remote.ClientRemoteLocator;
import zalvoza.server.Service;

import ibase.common.ServiceUtil;
import ibase.exception.InternalServiceException;
import ibase.rest.model.drmaa2.v1.JobTemplate;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Validates a {@link JobTemplate} against the server and gives what is needed to submit it.
 */
public class JobTemplateValidator {

  /**
   * The locale of the error messages.
   */
  private final Locale locale;

  /**
   * The decoded id of the template's project.
   */
  private final String projectId;

  /**
   * The server's configurator of the template's algorithm.
   */
  private final AlgorithmConfigurator algorithmConfigurator;

  /**
   * Validates the template, for a command that runs for the user given.
   *
   * @param user the user who runs the command.
   * @param jobTemplate the template.
   * @param locale the locale of the error messages.
   * @throws InternalServiceException if the template is refused.
   */
  public JobTemplateValidator(String user, JobTemplate jobTemplate, Locale locale) {
    this.locale = locale;
    if (jobTemplate.getAlgorithmId() == null) {
      throw error("jobTemplate.algorithmId.missing.error");
    }
    if (jobTemplate.getProjectId() == null) {
      throw error("jobTemplate.projectId.missing.error");
    }
    // The template holds the project id in its Base64 form.
    this.projectId = ServiceUtil.decodeFromBase64(jobTemplate.getProjectId());
    if (!ClientRemoteLocator.projectService.existsFile(this.projectId, new String[0])) {
      throw error("jobTemplate.project.not.found.error", jobTemplate.getProjectId());
    }
    String version = jobTemplate.getAlgorithmVersion();
    this.algorithmConfigurator = ClientRemoteLocator.algorithmService.createAlgorithmConfigurator(
      jobTemplate.getAlgorithmId(), version);
    if (this.algorithmConfigurator == null) {
      throw error("jobTemplate.algorithm.not.found.error", jobTemplate.getAlgorithmId(), version);
    }
    // The server submits the command for the user of the calling thread.
    Service.setUserId(user);
  }

  /**
   * Returns the error for a message of the adapter's bundle.
   *
   * @param key the key of the message.
   * @param args the arguments of the message.
   *
   * @return the error with the translated message.
   */
  private InternalServiceException error(String key, Object... args) {
    ResourceBundle bundle = ResourceBundle.getBundle(ZalvoZaDrmaa2ServiceAdapter.RESOURCE_BUNDLE, this.locale,
      this.getClass().getClassLoader());
    return new InternalServiceException(ServiceUtil.getTranslator(bundle).message(key, args));
  }

  /**
   * Returns the server's configurator of the template's algorithm.
   *
   * @return the configurator.
   */
  public AlgorithmConfigurator getAlgorithmConfigurator() {
    return this.algorithmConfigurator;
  }

  /**
   * Returns the decoded id of the template's project.
   *
   * @return the project id.
   */
  public String getProjectId() {
    return this.projectId;
  }
}
