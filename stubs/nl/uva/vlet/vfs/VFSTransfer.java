/*
 * Stand-in for the VL-e toolkit's VFSTransfer (not served by any registry): a copy running in its
 * own thread.
 */
package nl.uva.vlet.vfs;

public class VFSTransfer {

    private final Thread thread;
    private volatile VFSNode resultNode;
    private volatile Exception exception;

    VFSTransfer(final VFile source, final VDir destination) {
        thread = new Thread("VFSTransfer " + source.getVRL()) {
            @Override
            public void run() {
                try {
                    resultNode = source.client.copy(source, destination);
                } catch (Exception ex) {
                    exception = ex;
                }
            }
        };
        thread.start();
    }

    public void waitForCompletion() {
        try {
            thread.join();
        } catch (InterruptedException ex) {
            exception = ex;
            Thread.currentThread().interrupt();
        }
    }

    public boolean hasError() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }

    public VFSNode getResultNode() {
        return resultNode;
    }
}
