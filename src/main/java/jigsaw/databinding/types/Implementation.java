package jigsaw.databinding.types;

import java.net.URI;
import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>implementation</code> [Abstraction]</p>
 *   
 */
public interface Implementation {

  /* Getters and Setters */

  public String getRelease();
  /**
   * Platforms, configuration and attachment are walked by BundleInformant.getAttachments.
   */
  public List<Platform> getPlatforms();
  public List<Variable> getConfiguration();
  public URI getAttachment();

  public void setRelease(String release);
  public void setPlatforms(List<Platform> platforms);
  public void setConfiguration(List<Variable> configuration);
  public void setAttachment(URI attachment);

  /* Bean validation methods */

  public boolean hasPlatforms();
  public boolean hasConfiguration();

}
