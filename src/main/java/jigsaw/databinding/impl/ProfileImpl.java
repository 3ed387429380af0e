/*
 * Describes one target alternative: a target string, a Job, an optional bound artifact URI and
 * bound environment variables. The constructors chain down to the four-argument one. When the
 * artifact is omitted it is null, and when the environment is omitted it becomes a new empty
 * ArrayList. The job is Job.NORMAL unless the full constructor is used. hasBoundEnvironment needs
 * a non-null environment list.
 */
package jigsaw.databinding.impl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Job;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Variable;

/**
* Implementation's target alternative.
* */
public class ProfileImpl implements Profile
{
  /** Target type.*/
  private String target;
  
  /** Bound environment. */
  private List<Variable> boundEnvironment;
  
  /** Bound artifact. */
  private URI boundArtifact;
  
  /** Target job. */
  private Job job;
  
  /**
   * Target only: no artifact, an empty environment and the NORMAL job.
   */
  public ProfileImpl (String target)
  {
    this (target, null, new ArrayList<Variable> ());
  }
  
  /** Profile constructor. */
  public ProfileImpl (String target, URI boundArtifact)
  {
    this (target, boundArtifact, new ArrayList<Variable> ());
  }
  
  /** Profile constructor. */
  public ProfileImpl (String target, List<Variable> boundEnvironment)
  {
    // The caller's list is kept by reference and may be null, which makes hasBoundEnvironment
    // throw.
    this (target, null, boundEnvironment);
  }
  
  /** Profile constructor. */
  public ProfileImpl (String target, URI boundArtifact, List<Variable> boundEnvironment)
  {
    // Only the four-argument constructor lets a caller choose a job other than NORMAL.
    this (target, Job.NORMAL, boundArtifact, boundEnvironment);
  }
  
  /** Profile constructor. */
  public ProfileImpl (String target, Job job, URI boundArtifact, List<Variable> boundEnvironment)
  {
    this.target = target;
    
    this.job = job;
    
    this.boundArtifact = boundArtifact;
    
    // Stored by reference, so changes made through the caller's list show up here.
    this.boundEnvironment = boundEnvironment;
  }

  /** Bound artifact. */
  public URI getBoundArtifact ()
  {
    return boundArtifact;
  }

  /** Bound artifact. */
  public void setBoundArtifact (URI artifact)
  {
    this.boundArtifact = artifact;
  }

  /** Bound environment. */
  public List<Variable> getBoundEnvironment ()
  {
    return boundEnvironment;
  }

  /** Bound environment. */
  public void setBoundEnvironment (List<Variable> environment)
  {
    this.boundEnvironment = environment;
  }

  /** Target job. */
  public Job getJob ()
  {
    return job;
  }

  /** Target job. */
  public void setJob (Job job)
  {
    this.job = job;
  }

  /** Target type.*/
  public String getTarget ()
  {
    return target;
  }

  /** Target type.*/
  public void setTarget (String target)
  {
    this.target = target;
  }
  
  public boolean hasBoundEnvironment ()
  {
    // Throws NullPointerException when the environment list is null; an empty list gives false.
    return !boundEnvironment.isEmpty ();
  }
}
