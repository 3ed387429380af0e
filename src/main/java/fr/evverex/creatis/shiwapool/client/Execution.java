package fr.evverex.creatis.shiwapool.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Status history of a monitored workflow instance and the agent that runs it.
 */
public class Execution {

    /**
     * Guarded by this object's lock. getStatuses hands out a copy, so callers can iterate without
     * holding it.
     */
    private final List<TimeStatus> statuses = new ArrayList<TimeStatus>();
    private String agent;

    public Execution() {
    }

    public synchronized void addStatus(String status) {
        // The time is when this client received the status, in ms, not when the pool changed it.
        statuses.add(new TimeStatus(System.currentTimeMillis(), status));
    }

    public synchronized List<TimeStatus> getStatuses() {
        return new ArrayList<TimeStatus>(statuses);
    }

    /**
     * True once the instance reached an end state (completed, failed or killed).
     */
    public boolean finished() {
        // True as soon as any end status is in the history, whatever comes after it.
        return getFinishTime() != -1 || getFailedTime() != -1 || getKilledTime() != -1;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        // Replaced on every STATUS message, so it holds the agent named most recently.
        this.agent = agent;
    }

    public long getPendingTime() {
        return getTime("PENDING");
    }

    public long getSentTime() {
        return getTime("SENT");
    }

    public long getRunningTime() {
        return getTime("RUNNING");
    }

    public long getKilledTime() {
        return getTime("KILLED");
    }

    public long getFinishTime() {
        return getTime("COMPLETED");
    }

    public long getFailedTime() {
        return getTime("FAILED");
    }

    /**
     * Time of the first occurrence of the status, or -1 if it was never reached.
     */
    private synchronized long getTime(String status) {
        // Statuses are kept in arrival order, so the first match is the earliest and repeats are
        // ignored.
        for (TimeStatus t : statuses) {
            if (t.getStatus().equals(status)) {
                return t.getTime();
            }
        }
        return -1;
    }
}
