/*
 * Declares the bean contract for an application described by the applicationType schema type:
 * descriptive strings such as version and symbolic name, plus a list of Argument entries and a
 * check for whether any are present.
 */
package jigsaw.databinding.types;

import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>applicationType</code> [Abstraction]</p>
 *   
 */
public interface Application {

  /* Getters and Setters */

  public String getVersion();
  /**
   * BundleInformant.getServiceName joins this with getVersion as symbolicName-version, so app and
   * 1.0 give app-1.0.
   */
  public String getSymbolicName();
  public String getDescription();
  public String getOrganization();
  public String getCopyright();
  public String getReference();
  public String getContactAddress();
  public List<Argument> getArguments();

  public void setVersion(String version);
  public void setSymbolicName(String symbolicName);
  public void setDescription(String description);
  public void setOrganization(String organization);
  public void setCopyright(String copyright);
  public void setReference(String reference);
  public void setContactAddress(String contactAddress);
  public void setArguments(List<Argument> arguments);

  /* Bean validation methods */

  public boolean hasArguments();

}
