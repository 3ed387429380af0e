package jigsaw.databinding.types;

import java.net.URI;
import java.util.List;

/**
 * 
 * <p>Java Interface for XML schema type
 * <br><b>Title:</b> <code>profile</code> [Abstraction]</p>
 *   
 */
public interface Profile {

  /* Static literals */

  public static final String JOB_MPI_LAM = "mpi-lam";
  /**
   * Matched case-insensitively by BundleInformant.getJobType.
   */
  public static final String JOB_MPI_MPICH = "mpi-mpich";
  public static final String JOB_MPI_MPICH2 = "mpi-mpich2";
  public static final String JOB_NORMAL = "normal";

  /* Getters and Setters */

  public String getTarget();
  /**
   * Environment and artifact bound to this single profile; getAttachments collects a non-null
   * artifact.
   */
  public List<Variable> getBoundEnvironment();
  public URI getBoundArtifact();
  /**
   * Job kind for this profile.
   */
  public Job getJob();

  public void setTarget(String target);
  public void setBoundEnvironment(List<Variable> boundEnvironment);
  public void setBoundArtifact(URI boundArtifact);
  public void setJob(Job job);

  /* Bean validation methods */

  public boolean hasBoundEnvironment();

}
