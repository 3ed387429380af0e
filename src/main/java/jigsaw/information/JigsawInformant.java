/*
 * Reads Jigsaw runtime settings from the shared configuration and turns them into names,
 * extensions, files, directories, URIs and flags. Most getters are single key lookups, some with a
 * built-in default, and the extension getters prefix a dot. The directory and URI helpers mix
 * configuration with system properties, environment variables or the class path, and
 * getWorkingDirectory is the one method that creates directories, making a fresh timestamped one
 * on each call.
 */
package jigsaw.information;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Random;

import jigsaw.configuration.JigsawConfiguration;
import jigsaw.exception.JigsawException;

import org.apache.commons.configuration.Configuration;

public class JigsawInformant {

  private static Configuration config = JigsawConfiguration.getConfiguration();

  static final String DOT = ".";

  public static File getBaseWorkingDirectory() {
    String base = config.getString("jgasw.core.string.name");
    File javaTemporal = new File(System.getProperty("java.io.tmpdir"));
    File _default = new File(javaTemporal, base);
    String working = config.getString("jgasw.ws.path.working.directory");
    // A configured working directory path wins; otherwise the folder is named after the
    // jgasw.core.string.name value, the same key getJigsawName reads, under java.io.tmpdir.
    return (working == null) ? _default : new File(working);
  }

  public static String getExecutionsDirectoryName() {
    return config.getString("jigsaw.string.executions.directory.name", "executions");
  }

  public static String getDefaultDataExtension() {
    String extension = config.getString("jgasw.ws.string.data.extension");
    // Commons Configuration returns null for a missing key, and DOT.concat then throws
    // NullPointerException; the same holds for the other extension getters.
    return DOT.concat(extension);
  }

  public static String getWebServiceExtension() {
    String extension = config.getString("jgasw.service.string.service.extension");
    return DOT.concat(extension);
  }

  public static String getServiceExtension() {
    String extension = config.getString("jgasw.service.string.alternative.extension");
    return DOT.concat(extension);
  }

  public static String getDescriptionFilename() {
    return config.getString("jgasw.core.file.description");
  }

  public static String getMetroFilename() {
    return config.getString("jgasw.service.file.metro");
  }

  public static String getMetroTemplateFilename() {
    return config.getString("jgasw.template.file.metro");
  }

  public static String getTomcatFilename() {
    return config.getString("jgasw.service.file.tomcat");
  }

  public static String getTomcatTemplateFilename() {
    return config.getString("jgasw.template.file.tomcat");
  }

  public static String getServiceTemplateFilename() {
    return config.getString("jgasw.template.file.service");
  }

  public static String getResultTemplateFilename() {
    return config.getString("jgasw.template.file.result");
  }

  public static String getScriptTemplateFilename() {
    return config.getString("jgasw.template.file.script");
  }

  public static String getStubsGeneratorToolName() {
    return config.getString("jgasw.template.java.tool.stubs");
  }

  public static String getOutputFilename() {
    return config.getString("jgasw.ws.file.stdout");
  }

  public static String getErrorFilename() {
    return config.getString("jgasw.ws.file.stderr");
  }

  public static String getAdditionalClassPath() {
    return config.getString("jgasw.template.java.path.classpath");
  }

  public static boolean workOnDebugMode() {
    return config.getBoolean("jgasw.template.java.flag.keep");
  }

  public static String getUnpackedArtifactsDirectoryName() {
    return config.getString("jigsaw.run.binary", "resources");
  }

  public static Databinding getImplementationType() {
    String type = config.getString("jgasw.core.string.databinding", "jaxb");
    // Only jaxb, matched ignoring case, gives JAXB; a missing key defaults to jaxb, and any other
    // value returns null.
    return (type.equalsIgnoreCase("jaxb")) ? Databinding.JAXB : null;
  }

  public static String getJigsawVersion() {
    return config.getString("jgasw.core.string.version");
  }

  public static String getJigsawName() {
    return config.getString("jgasw.core.string.name");
  }

  public static int getWebServiceTimeOut() {
    return config.getInt("jgasw.service.timeout", 30);
  }

  /**
   * Getting the log file for the current session.
   * @return Returns the log file.
   */
  public static File getTemplateLogFile() {
    File log = SystemInformant.getUserHome();
    // Builds user home, then the configured config directory, then generator.log as a File only;
    // nothing is created on disk here.
    log = new File(log, config.getString("jgasw.core.file.config.directory"));
    log = new File(log, "generator.log");
    return log;
  }

  public static File getWorkingDirectory(File reference) throws IOException {
    // The parent defaults to the temporary directory path from SystemInformant when the key is
    // unset.
    String workingDirectoryPath = config.getString("jgasw.template.path.directory", SystemInformant.getTemporalDirectoryPath());
    File workingDirectory = new File(workingDirectoryPath);
    String workingDirectoryName = config.getString("jgasw.template.file.directory");
    Random random = new Random();
    // For a base name work the result looks like work_ followed by the current epoch millis, a
    // hyphen and a number drawn from 0 to 9999, such as -42.
    workingDirectoryName +=
        "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + "-" + String.valueOf(random.nextInt(10000));
    workingDirectory = new File(workingDirectory, workingDirectoryName);
    if (!workingDirectory.exists()) {
      workingDirectory.mkdirs();
    }
    return workingDirectory;

  }

  public static File getWebAppsHome() {
    File webapps = null;
    String webappsDirectoryName = config.getString("jgasw.service.file.webapps");
    // CATALINA_HOME is the fallback parent when the path key is unset; with neither present the
    // method returns null instead of a File.
    String webappsPath = config.getString("jgasw.service.path.webapps", System.getenv("CATALINA_HOME"));
    if (webappsPath != null) {
      File parentDirectory = new File(webappsPath);
      webapps = new File(parentDirectory, webappsDirectoryName);
    }
    return webapps;
  }

  public static boolean isUriTranslated() {
    return config.getBoolean("jgasw.ws.uri.flag.translation");
  }

  public static String getDeclaredUriProtocol() {
    return config.getString("jgasw.ws.uri.string.protocol");
  }

  public static String getDeclaredHostName() throws JigsawException {
    String host = config.getString("jgasw.ws.uri.string.host");
    if ((host.equals("localhost")) || (host.equals("127.0.0.1"))) {
      try {
        host = InetAddress.getLocalHost().getCanonicalHostName();
      } catch (UnknownHostException ex) {
        throw new JigsawException("Unknown host '" + host + "'", ex);
      }
    }
    return host;
  }

  public static int getDeclaredUriPort() {
    return config.getInt("jgasw.ws.uri.number.port");
  }

  public static String getWebAddressPath() {
    // Without the key the path is a tilde followed by the user.name system property, so user u
    // gives ~u.
    return config.getString("jgasw.ws.uri.path.public", "~" + System.getProperty("user.name"));
  }

  public static File getPublicDirectory() {
    // The parent defaults to the user home path, and the configured jgasw.ws.file.data name is
    // appended beneath it.
    String parentName = config.getString("jgasw.ws.path.data", SystemInformant.getUserHomePath());
    File parent = new File(parentName);
    return new File(parent, config.getString("jgasw.ws.file.data"));
  }

  static URI getContainerURI() {
    URI uri;
    try {
      // Takes the code-source location of the configuration object's runtime class, the jar or
      // directory that class was loaded from; a location that is not a valid URI gives null.
      uri = config.getClass().getProtectionDomain().getCodeSource().getLocation().toURI();
    } catch (URISyntaxException ex) {
      return null;
    }
    return uri;
  }

  public static URI getTemplateContainerPath() {
    return getTemplateContainerPath(false);
  }

  public static URI getTemplateContainerPath(boolean test) {
    URI container = null;
    String javaClassPath = System.getProperty("java.class.path");
    // An explicit jgasw.template.file.jar path comes first, then the loading jar when the class
    // path is a single .jar entry, else the first class-path entry mapped onto the resources
    // source directory.
    if (config.getString("jgasw.template.file.jar") != null) {
      File jarTemplateFilename = new File(config.getString("jgasw.template.file.jar"));
      container = jarTemplateFilename.toURI();
    } else if (!javaClassPath.contains(File.pathSeparator) && javaClassPath.endsWith(".jar")) {
      container = getContainerURI();
    } else {
      String _argument = javaClassPath;
      // The platform path separator splits entries; index 0 keeps the whole string.
      int index = _argument.indexOf(File.pathSeparator);
      if (index > 0) {
        _argument = _argument.substring(0, index);
      }
      if (!test) {
        // With class path /p/target/classes:/lib/x.jar and a colon separator, the first entry
        // /p/target/classes becomes /p/src/main/resources; test mode rewrites target/test-classes
        // instead.
        _argument = _argument.replace("target" + "/" + "classes", "src" + "/" + "main" + "/" + "resources");
      } else {
        _argument = _argument.replace("target" + "/" + "test-classes", "src" + "/" + "main" + "/" + "resources");
      }
      File templatePath = new File(_argument);
      container = templatePath.toURI();
    }
    return container;
  }

  /**
   * These three feature flags default to true, false and false in turn when their keys are absent.
   */
  public static boolean includeGASWDeployment() {
    return config.getBoolean("jigsaw.service.boolean.include.gasw", true);
  }

  public static boolean includesCanceledExecutions() {
    return config.getBoolean("jigsaw.core.boolean.inlcude.cancel", false);
  }

  public static boolean includesPathInMapping() {
    return config.getBoolean("jigsaw.core.boolean.match.path", false);
  }

}
