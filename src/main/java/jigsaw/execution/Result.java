package jigsaw.execution;

import java.net.URI;
import java.util.List;

/**
 * Outcome of an execution: the standard output and error files, the exit status (0 when it
 * succeeded, 9 when it was cancelled) and the files it left in its sandbox.
 */
public class Result {

  private final int status;

  private final URI output;

  private final URI error;

  private final List<URI> results;

  public Result(int status, URI output, URI error, List<URI> results) {
    // Holds the exit status as the executor reports it.
    this.status = status;
    this.output = output;
    this.error = error;
    // The list is kept, not copied, so later changes to it show through getResults.
    this.results = results;
  }

  public int getStatus() {
    return status;
  }

  public URI getOutput() {
    return output;
  }

  public URI getError() {
    return error;
  }

  public List<URI> getResults() {
    return results;
  }
}
