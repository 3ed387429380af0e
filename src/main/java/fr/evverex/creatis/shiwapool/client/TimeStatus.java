package fr.evverex.creatis.shiwapool.client;

/**
 * A status of a workflow instance and the time (ms) it was received.
 */
public class TimeStatus {

    /**
     * Milliseconds since the epoch, as taken from System.currentTimeMillis in Execution.
     */
    private final long time;
    private final String status;

    public TimeStatus(long time, String status) {
        this.time = time;
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
