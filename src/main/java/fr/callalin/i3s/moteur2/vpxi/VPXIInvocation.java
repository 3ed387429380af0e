/*
 * Tracks one submitted task: its id, name, script and node, plus millisecond timestamps for
 * submission, start and stop.
 */
package fr.callalin.i3s.moteur2.vpxi;

public class VPXIInvocation {
    private int taskId;
    private String name;
    private String shellfile;
    private ComputingNode compNode;
    private long submission;
    private long start;
    private long stop;
    private String pid;
    
    public VPXIInvocation(int _taskId, String _name, String _shellfile, ComputingNode _compNode){
        this.taskId = _taskId;
        this.name = _name;
        this.shellfile = _shellfile;
        this.compNode = _compNode;
        // Submission time is taken at construction. Start and stop stay 0 until setStart and
        // setStop are called, and pid stays empty until setPID.
        submission = System.currentTimeMillis();
        pid = "";
    }

    public String getPID(){
        return pid;
    }
    
    public void setPID(String _pid){
        pid = _pid;
    }
    
    public ComputingNode getCompNode() {
        return compNode;
    }

    public String getName() {
        return name;
    }

    public String getShellfile() {
        return shellfile;
    }

    public int getTaskId() {
        return taskId;
    }
    
    public long getStart() {
        return start;
    }

    public long getStop() {
        return stop;
    }

    
    /**
     * Each call records the current time, so a repeated call overwrites the earlier timestamp.
     */
    public void setStart() {
        this.start = System.currentTimeMillis();
    }

    public void setStop() {
        this.stop = System.currentTimeMillis();
    }
    
    public long getSubmission(){
        return submission;
    }
    
    
}
