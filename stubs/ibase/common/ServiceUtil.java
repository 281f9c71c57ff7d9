// Stands in for the REST API host's helpers: message translation and Base64 ids.
package ibase.common;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.ResourceBundle;

public class ServiceUtil {
  public static Translator getTranslator(ResourceBundle bundle) {
    return new Translator(bundle);
  }

  public static String encodeToBase64(String text) {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  public static String decodeFromBase64(String text) {
    return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
  }

  public static class Translator {
    private final ResourceBundle bundle;

    Translator(ResourceBundle bundle) {
      this.bundle = bundle;
    }

    public String message(String key, Object... args) {
      return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
    }
  }
}
