package bralatro.transfer;

import org.globus.io.urlcopy.UrlCopyListener;

/**
 * Receives UrlCopy callbacks and lets the copying thread wait for the end of the transfer.
 */
public class GlobusFileSystemListener implements UrlCopyListener {

  public static final int TRANSFER_INIT = 0;
  public static final int TRANSFER_DONE = 1;
  public static final int TRANSFER_FAIL = 2;

  /**
   * Volatile so getStatus sees the value set by the callback thread without taking the lock.
   */
  private volatile int status = TRANSFER_INIT;
  private Exception exception = null;

  /**
   * The thread, which called this method, will wait for
   * the notification about the completion of the thread
   * that transfers a data.
   * @throws InterruptedException
   */
  public synchronized void waitFor() throws InterruptedException {
    // Loops to ignore spurious wake-ups; returns only once the status has left TRANSFER_INIT.
    while (this.status == TRANSFER_INIT) {
      wait();
    }
  }

  @Override
  public void transfer(long transferBytes, long totalBytes) {
    //nothing to do
  }

  @Override
  public synchronized void transferCompleted() {
    //checking transfer status
    status = (this.exception == null ? TRANSFER_DONE : TRANSFER_FAIL);
    notifyAll();
  }

  @Override
  public void transferError(Exception e) {
    this.exception = e;
  }

  public int getStatus() {
    return this.status;
  }

  public Exception getException() {
    return this.exception;
  }
}
