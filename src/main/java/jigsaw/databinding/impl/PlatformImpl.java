package jigsaw.databinding.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Variable;

/** Implementation's target description item.*/
public class PlatformImpl implements Platform
{
  /** Implementation's target profiles. */
  private List<Profile> profiles;
  
  /** Implementation's target shared environment. */
  private List<Variable> sharedEnvironment;
  
  /** Implementation's target shared attachment. */
  private URI sharedArtifact;
  
  /** Implementation's target infrastructure. */
  private Infrastructure infrastructure;
  
  /** Implementation's target platform constructor. */
  public PlatformImpl (List<Profile> profiles)
  {  
    // With no artifact and a new empty environment list, hasSharedEnvironment returns false and
    // does not throw.
    this (profiles, null, new ArrayList<Variable> ());
  }
  
  /** Implementation's target platform constructor. */
  public PlatformImpl (List<Profile> profiles, URI sharedArtifact)
  {
    this (profiles, sharedArtifact, new ArrayList<Variable> ());
  }
  
  /** Implementation's target platform constructor. */
  public PlatformImpl (List<Profile> profiles, List<Variable> sharedEnvironment)
  {
    // A null environment passed here or via setSharedEnvironment makes hasSharedEnvironment throw.
    this (profiles, null, sharedEnvironment);
  }
  
  /** Implementation's target platform constructor. */
  public PlatformImpl (List<Profile> profiles, URI sharedArtifact, List<Variable> sharedEnvironment)
  {
    // Every constructor without an explicit infrastructure uses Infrastructure.SINGLE.
    this (Infrastructure.SINGLE, profiles, sharedArtifact, sharedEnvironment);
  }
  
  /** Implementation's target platform constructor. */
  public PlatformImpl (Infrastructure infrastructure, List<Profile> profiles, URI sharedArtifact, List<Variable> sharedEnvironment)
  {
    this.infrastructure = infrastructure;
    
    // Lists are kept by reference; changes the caller makes to them are seen by this platform.
    this.profiles = profiles;
    
    this.sharedArtifact = sharedArtifact;
    
    this.sharedEnvironment = sharedEnvironment;
  }
  
  /** Implementation's target infrastructure. */
  public Infrastructure getInfrastructure ()
  {
    return infrastructure;
  }

  /** Implementation's target infrastructure. */
  public void setInfrastructure (Infrastructure infrastructure)
  {
    this.infrastructure = infrastructure;
  }
  
  /** Implementation's target profiles. */
  public List<Profile> getProfiles ()
  {
    return profiles;
  }

  /** Implementation's target profiles. */
  public void setProfiles (List<Profile> profiles)
  {
    this.profiles = profiles;
  }

  /** Implementation's target shared environment. */
  public List<Variable> getSharedEnvironment ()
  {
    return sharedEnvironment;
  }

  /** Implementation's target shared environment. */
  public void setSharedEnvironment (List<Variable> environment)
  {
    this.sharedEnvironment = environment;
  }

  /** Implementation's target shared attachment. */
  public URI getSharedArtifact ()
  {
    return sharedArtifact;
  }

  /** Implementation's target shared attachment. */
  public void setSharedArtifact (URI artifact)
  {
    this.sharedArtifact = artifact;
  }
  
  /**
   * Profiles have no default, so a null list makes this throw rather than return false.
   */
  public boolean hasProfiles ()
  {
    return !profiles.isEmpty ();
  }
  
  public boolean hasSharedEnvironment ()
  {
    return !sharedEnvironment.isEmpty ();
  }
}
