package jigsaw.ws.consumer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Response;

/**
 * Class designed to provide a way to get the response from a WS Operation.
 * The solution is to implement an handler that will be notified when the invocation succeeds.
 * This is done by blocking until we are warned by the notify() method that the execution succeeded.
 * <br/><br/>
 * This Handler should behave like this:
 * <ul>
 * <li>handleResponse is the method that handles the notification</li>
 * <li>isFailed returns true only if an exception was thrown by handleResponse</li>
 * </ul>
 */
public class CallbackHandler implements AsyncHandler<SOAPMessage>
{
	/**
	 * Ten minutes expressed in seconds: 10 * 60 = 600.
	 */
	public static final long DEFAULT_TIMEOUT = 10 * 60;
	
	private SOAPMessage message;
	private boolean done = false;
	private Exception failed = null;
    private long timeout = DEFAULT_TIMEOUT;
	
    /**
     * get the number of seconds before the invocation to timeout.
     * @return The number of seconds of the timeout related to the callback handler.
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Sets the number of seconds before the asynchronous invocation times out.
     * @param timeout the number of seconds beore the asynchronous invocation times out.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }	
	
	/**
	 * Indicates when the related execution is done or not.
	 * @return true if the processing is done (success or failure); false otherwise.
	 */
	public synchronized boolean isDone()
	{
		return done;
	}
	
	/**
	 * Indicates if the execution of the invocation failed.
	 * If failed, the method getFailure gives the exception that was thrown.
	 * @return true if the execution threw an exception.
	 */
	public boolean isFailed()
	{
		return failed != null;
	}
	
	/**
	 * Gives the exception that was thrown.
	 * @return the exception thrown.
	 */
	public Exception getFailure()
	{
		return failed;
	}
	
	/**
	 * {@inheritDoc }
	 */
	@Override
	public void handleResponse(Response<SOAPMessage> response)
	{
		try {
            // The response is ready by the time this callback runs, so the timeout rarely applies;
            // a failure is stored, not thrown.
            message = response.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {
            failed = ex;
        } catch (ExecutionException ex) {
			failed = ex;
		} catch (InterruptedException ex) {
			failed = ex;
		} finally {
			// signal runs in finally so a waiter in getMessage is always released, even when get
			// failed.
			signal();
		}
	}
	
	public SOAPMessage getMessage()
	{
		await();
		return message;
	}
	
	/** Pass the baton. Also, declare the operation terminated. */
	private synchronized void signal()
	{
		done = true;
		// notify wakes a single waiter; a second thread blocked in getMessage would stay waiting.
		notify();
	}

	/** Block until signaled. */
	private synchronized void await()
	{
		// The loop rechecks done after every wake-up, and interruptions are swallowed so the wait
		// continues until signalled.
		while(!done)
		{
		    try
		    {
		        wait();
		    }
		    catch(InterruptedException ignore) {}
		}
	}	
}
