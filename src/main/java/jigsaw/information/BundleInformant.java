package jigsaw.information;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.configuration.JigsawConfiguration;
import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Job;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Profile;

import org.apache.commons.configuration.Configuration;

/**
 * Static helpers that derive names, files and defaults from a bound description and the shared
 * configuration.
 */
public class BundleInformant {

  /**
   * Allow us to get default configuration settings from the current application environment.
   */
  private static Configuration config = JigsawConfiguration.getConfiguration();

  /**
   * Getting the Java method name used to set the input.
   * @param argument Chosen wrapping argument. 
   * @return For the input parameter, its corresponding Java method name.
   */
  public static String getJavaSetterName(Argument argument) {

    // Type STRING gives "string", then "String", so a label "in" yields "setString_in". Throws if
    // the type or its name is null.
    String camel = argument.getType().toString().toLowerCase();
    camel = Character.toUpperCase(camel.charAt(0)) + camel.substring(1);
    return "set" + camel + "_" + argument.getLabel();
  }

  /**
   * Get web service name for the current application's description. The method simply concatenates the
   * symbolic name of a given application to its corresponding version, separated by a hyphen.
   * @param application Description of the application, which must have been already filled with some
   *          values.
   * @return A web service name for the current application's description, <code>symbolicName</code> +
   *         "-" + <code>version</code>.
   */
  public static String getServiceName(Application application) {
    // A null symbolic name or version shows up as "null" in the name, e.g. "app-null".
    String symbolicName = application.getSymbolicName();
    String version = application.getVersion();
    return symbolicName + "-" + version;
  }

  public static String getServiceFilename(Application application) {
    // The service name plus the configured alternative extension, which already starts with a dot.
    String serviceFilename = getServiceName(application);
    serviceFilename = serviceFilename + JigsawInformant.getServiceExtension();
    return serviceFilename;
  }

  public static String getWebServiceFilename(Application application) {
    // Same base name, but with the web service extension.
    String serviceFilename = getServiceName(application);
    serviceFilename = serviceFilename + JigsawInformant.getWebServiceExtension();
    return serviceFilename;
  }

  /**
   * Collects non-null attachments in order: each implementation's own, then each platform's shared
   * artifact, then its profiles' bound artifacts. Duplicates are kept, and the platform and
   * profile lists must not be null.
   */
  public static List<URI> getAttachments(List<Implementation> implementations) {
    List<URI> attachments = new ArrayList<URI>();
    for (Implementation implementation : implementations) {
      URI attachment = implementation.getAttachment();
      if (attachment != null) {
        attachments.add(attachment);
      }
      for (Platform platform : implementation.getPlatforms()) {
        URI sharedArtifact = platform.getSharedArtifact();
        if (sharedArtifact != null) {
          attachments.add(sharedArtifact);
        }
        for (Profile profile : platform.getProfiles()) {
          URI boundArtifact = profile.getBoundArtifact();
          if (boundArtifact != null) {
            attachments.add(boundArtifact);
          }
        }
      }
    }
    return attachments;
  }

  public static Job getJobType(String name) {

    // Unknown names give null; a null name throws NullPointerException.
    Job result = null;
    if (name.equalsIgnoreCase(Profile.JOB_MPI_LAM)) {
      result = Job.MPI_LAM;

    } else if (name.equalsIgnoreCase(Profile.JOB_MPI_MPICH)) {
      result = Job.MPI_MPICH;

    } else if (name.equalsIgnoreCase(Profile.JOB_MPI_MPICH2)) {
      result = Job.MPI_MPICH2;

    } else if (name.equalsIgnoreCase(Profile.JOB_NORMAL)) {
      result = Job.NORMAL;
    }
    return result;
  }

  public static Infrastructure getInfrastructureType(String name) {

    // Unknown names and "other" give null; a null name throws.
    Infrastructure result = null;
    if (name.equalsIgnoreCase(Platform.INFRASTRUCTURE_EGEE)) {
      result = Infrastructure.EGEE;

    } else if (name.equalsIgnoreCase(Platform.INFRASTRUCTURE_G5K)) {
      result = Infrastructure.G5K;

    } else if (name.equalsIgnoreCase(Platform.INFRASTRUCTURE_PBS)) {
      result = Infrastructure.PBS;

    } else if (name.equalsIgnoreCase(Platform.INFRASTRUCTURE_SINGLE)) {
      result = Infrastructure.SINGLE;
    }
    return result;
  }

  public static String getDefaultInfrastructureName() {
    // Falls back to "single" when the key is unset.
    return config.getString("jigsaw.profile.infrastructure", Platform.INFRASTRUCTURE_SINGLE);
  }

  public static String getDefaultJobName() {
    // Falls back to "normal" when the key is unset.
    return config.getString("jigsaw.profile.job", Profile.JOB_NORMAL);
  }

  public static String getDefaultArraySeparator() {
    // No default is given, so an unset key returns null.
    return config.getString("jgasw.desc.string.array.separator");
  }

  public static String getDefaultBeginArrayIdentifier() {
    return config.getString("jgasw.desc.separator.init.demimiter");
  }

  public static String getDefaultEndArrayIdentifier() {
    return config.getString("jgasw.desc.separator.end.delimiter");
  }

  public static String getCvsSeparator() {
    return config.getString("jgasw.desc.string.csv.separator");
  }

}
