/*
 * Describes one implementation: a release identifier, its target platforms, an optional attachment
 * URI and configuration variables. The four constructors chain into the four-argument one. When
 * the attachment is omitted it is null; when the configuration is omitted it becomes a new empty
 * ArrayList. Platforms is never defaulted. hasPlatforms and hasConfiguration test for a non-empty
 * list and therefore need the list to be non-null.
 */
package jigsaw.databinding.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Variable;

/**
* <p>Jigsaw Implementation Data description.</p>
* 
* <p>Implementation details.</p>
* 
* */
public class ImplementationImpl implements Implementation
{
  /** Implementation's release identifier. */
  private String release = null;

  /** Implementation target platform definition. */
  private List<Platform> platforms = null;
  
  /** Implementation system attachment. */
  private URI attachment = null;
  
  /** Implementation system configuration variables. */
  private List<Variable> configuration = null;

  /**
   * No attachment and an empty configuration, so hasConfiguration returns false rather than
   * failing.
   */
  public ImplementationImpl (String release, List<Platform> platforms)
  {
    // A fresh list per instance, so two implementations never share one default configuration
    // list.
    this (release, platforms, null, new ArrayList<Variable> ());
  }

  public ImplementationImpl (String release, List<Platform> platforms, URI attachment)
  {
    this (release, platforms, attachment, new ArrayList<Variable> ());
  }
  
  /**
   * The caller's list is stored as is; passing null makes hasConfiguration throw.
   */
  public ImplementationImpl (String release, List<Platform> platforms, List<Variable> configuration)
  {
    this (release, platforms, null, configuration);
  }

  /**
   * Lists are stored by reference, so later changes made through the caller's lists show up here.
   */
  public ImplementationImpl (String release, List<Platform> platforms, URI attachment, List<Variable> configuration)
  {
    this.release = release;
    
    this.platforms = platforms;
    
    this.attachment = attachment;
    
    this.configuration = configuration;
  }

  /** Implementation system attachment. */
  public URI getAttachment ()
  {
    return attachment;
  }

  /** Implementation system attachment. */
  public void setAttachment (URI attachment)
  {
    this.attachment = attachment;
  }

  /** Implementation system configuration variables. */
  public List<Variable> getConfiguration ()
  {
    return configuration;
  }

  /** Implementation system configuration variables. */
  public void setConfiguration (List<Variable> configuration)
  {
    this.configuration = configuration;
  }

  /** Implementation target platform definition. */
  public List<Platform> getPlatforms ()
  {
    return platforms;
  }

  /** Implementation target platform definition. */
  public void setPlatforms (List<Platform> platforms)
  {
    this.platforms = platforms;
  }

  /** Implementation's release identifier. */
  public String getRelease ()
  {
    return release;
  }

  /** Implementation's release identifier. */
  public void setRelease (String release)
  {
    this.release = release;
  }

  public boolean hasPlatforms ()
  {
    // Throws NullPointerException if platforms is null, which any constructor allows.
    return !platforms.isEmpty ();
  }
  
  public boolean hasConfiguration ()
  {
    // Safe with the default empty list, but throws if a caller supplied or set a null
    // configuration.
    return !configuration.isEmpty ();
  }
}
