package jigsaw.execution;

import bralatro.access.UserCredentials;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jigsaw.core.Activity;
import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Job;
import jigsaw.process.ApplicationContainer;
import jigsaw.process.ImplementationContainer;
import jigsaw.transfer.JigsawFileSystemType;

/**
 * Runs the application of an Activity somewhere. Release, infrastructure and job left null are
 * chosen by the Activity from the descriptor; the Activity fills the containers before it submits.
 */
public abstract class Executor implements Broker {

  /**
   * Null until set. The Activity then chooses the value from the descriptor.
   */
  private String release;

  private Infrastructure infrastructure;

  private Job job;

  protected Activity activity;

  protected UserCredentials credentials;

  /**
   * Starts empty. setProperties replaces this map rather than merging into it.
   */
  protected Map<String, String> properties = new HashMap<String, String>();

  /**
   * Created with the executor and never replaced. The Activity fills both containers in place
   * before submit.
   */
  private final ApplicationContainer applicationContainer = new ApplicationContainer();

  private final ImplementationContainer implementationContainer = new ImplementationContainer();

  public String getRelease() {
    return release;
  }

  public void setRelease(String release) {
    this.release = release;
  }

  public Infrastructure getInfrastructure() {
    return infrastructure;
  }

  public void setInfrastructure(Infrastructure infrastructure) {
    this.infrastructure = infrastructure;
  }

  public Job getJob() {
    return job;
  }

  public void setJob(Job job) {
    this.job = job;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public ApplicationContainer getApplicationContainer() {
    return applicationContainer;
  }

  public ImplementationContainer getImplementationContainer() {
    return implementationContainer;
  }

  /**
   * Jigsaw variables of the chosen profile.
   */
  public void setProperties(Map<String, String> properties) {
    // Keeps the caller's map, not a copy, and stores null as given.
    this.properties = properties;
  }

  @Override
  public void setCredentials(UserCredentials credentials) {
    this.credentials = credentials;
  }

  /**
   * @return true when submit returns before the execution ends
   */
  public abstract boolean isAsynchronous();

  /**
   * @return the kind of file system the sandbox is created on
   */
  public abstract JigsawFileSystemType getFileSystemType();

  /**
   * @return the local file holding the standard output of the execution
   */
  public abstract File getConsoleOutput();
}
