/*
 * Declares the bean contract for one execution platform from the platform schema type: its
 * profiles, shared environment variables, an optional shared artifact URI and its Infrastructure.
 * The constants are the literal names BundleInformant.getInfrastructureType compares against,
 * ignoring case.
 */
package jigsaw.databinding.types;

import java.net.URI;
import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>platform</code> [Abstraction]</p>
 *   
 */
public interface Platform {

  /* Static literals */

  public static final String INFRASTRUCTURE_EGEE = "egee";
  public static final String INFRASTRUCTURE_G5K = "g5k";
  public static final String INFRASTRUCTURE_PBS = "pbs";
  public static final String INFRASTRUCTURE_OTHER = "other";
  public static final String INFRASTRUCTURE_SINGLE = "single";

  /* Getters and Setters */

  public List<Profile> getProfiles();
  public List<Variable> getSharedEnvironment();
  /**
   * BundleInformant.getAttachments adds this URI only when it is non-null.
   */
  public URI getSharedArtifact();
  public Infrastructure getInfrastructure();

  public void setProfiles(List<Profile> profiles);
  public void setSharedEnvironment(List<Variable> sharedEnvironment);
  public void setSharedArtifact(URI sharedArtifact);
  public void setInfrastructure(Infrastructure infrastructure);

  /* Bean validation methods */

  public boolean hasProfiles();
  public boolean hasSharedEnvironment();

}
