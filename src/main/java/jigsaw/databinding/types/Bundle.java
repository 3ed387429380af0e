package jigsaw.databinding.types;

import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>bundleType</code> [Abstraction]</p>
 *   
 */
public interface Bundle {

  /* Getters and Setters */

  public Application getApplication();
  /**
   * An application may come with several implementations, one per release.
   */
  public List<Implementation> getImplementations();

  public void setApplication(Application application);
  public void setImplementations(List<Implementation> implementations);

  /* Bean validation methods */

  public boolean hasImplementations();

}
