package jigsaw.execution;

import bralatro.access.UserCredentials;

import java.net.URI;

import jigsaw.exception.JigsawException;

/**
 * Interface for broker implementations.
 */
public interface Broker {

  /**
   * Sets the user credentials to be used for the actual workflow of this broker.
   * @param credentials Credential holder with all the necessary information to access a virtual organization.
   */
  void setCredentials(UserCredentials credentials);

  /**
   * Submits a script for execution.
   * @param command Script to be executed on the submition point.
   * @param input Input data point.
   * @param output Output data point.
   * @throws JigsawException Fires an exception when the job submition process fails.
   */
  void submit(String command, URI input, URI output) throws JigsawException;

  /**
   * Communicates the status of this broker.
   * @return true if the job is finished, false otherwise.
   */
  boolean isDone();

  /**
   * After a job is done, this method returns its result.
   * @return the result of the broker.
   */
  Result getResult();

}
