/*
 * Runs shell scripts on remote computing nodes over ssh and records when each one finishes.
 * Callers queue invocations with addInvocation; a submission thread starts each one once its node
 * is free, and hands it to a monitoring thread. The monitoring thread polls the remote process
 * until it ends, frees the node and moves the invocation into a list kept in submission order.
 * getStatus reads that list, and terminate writes it to a log file. deploy must run first so that
 * mygrid holds the clusters that getComputingNode picks nodes from.
 */
package fr.callalin.i3s.moteur2.vpxi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Both worker threads are started in the constructor and run until terminate is called.
 */
public class VPXIServer {

    /**
     * Filled only by deploy, one entry per cluster name read from the node listing.
     */
    private Vector<ComputingCluster> mygrid;
    /**
     * Starts at -1 so that the first getReqId call returns 0.
     */
    private int reqId;
    /**
     * Finished invocations in ascending submission time; guarded by executedInvocationsLock.
     */
    private LinkedList<VPXIInvocation> executedInvocations;
    private SubmissionThread submissionThread;
    private VPXIMonitoringThread monitoringThread;
    /**
     * Pending invocations; guarded by the submissionThread monitor, which both addInvocation and
     * the submission thread lock.
     */
    private LinkedList<VPXIInvocation> ToProcessInvocations = new LinkedList<>();
    private long start;
    private long stop;
    /**
     * Shared by the monitoring thread, which writes executedInvocations, and getStatus, which
     * reads it.
     */
    private final Object executedInvocationsLock = new Object();

    /**
     * Consumer of ToProcessInvocations; while the queue is empty it waits on its own monitor.
     */
    class SubmissionThread extends Thread {

        private boolean stop = false;

        @Override
        public void run() {

            // Each pass drains the queue as far as free nodes allow, then waits.
            while (!stop) {
                boolean cond;
                synchronized (this) {
                    cond = !ToProcessInvocations.isEmpty();
                }
                // This loop repeats for as long as the queue is non-empty, even when a scan finds
                // no free node.
                while (cond) {
                    VPXIInvocation invocation = null;
                    synchronized (this) {
                        int i = 0;
                        boolean ok = false;
                        // Scans from the head for the first invocation whose node is free, so a
                        // later task can start before an earlier one whose node is busy.
                        while (!ok) {
                            VPXIInvocation inv = ToProcessInvocations.get(i);
                            ComputingNode compNode = inv.getCompNode();
                            // The node is marked busy inside the lock, before process runs, so no
                            // second queued task can claim it; the monitoring thread marks it free
                            // again when the remote process is gone.
                            if (compNode.isAvailbe()) {
                                compNode.setStatus(false);
                                invocation = ToProcessInvocations.remove(i);
                                ok = true;
                            } else {
                                i++;
                                if (i >= ToProcessInvocations.size()) // end of queue, no available node found
                                {
                                    ok = true;
                                }

                            }
                        }//end while
                    } //end synchronize
                    // Stays null when every queued task's node is busy.
                    if (invocation != null) {
                        process(invocation);
                        monitoringThread.addMonitoredInvocation(invocation);
                        System.out.println("Task " + invocation.getName() + " is added to monitoring thread.");
                    }

                    synchronized (this) {
                        cond = !ToProcessInvocations.isEmpty();
                    }
                }


                try {
                    synchronized (this) {
                        // Sleeps until addInvocation calls notify after queuing work, or terminate
                        // interrupts it.
                        if (ToProcessInvocations.isEmpty()) {
                            wait();
                        }
                    }
                } catch (InterruptedException ex) {
                }
            } //end while

        } // end function run

        /**
         * interrupt wakes the thread from wait so that it sees stop and leaves run.
         */
        public void terminate() {
            stop = true;
            interrupt();
        }

        /**
         * Starts the script as a background job on the node and stores its remote process id on
         * the invocation.
         */
        private void process(VPXIInvocation invocation) {
            ComputingNode compNode = invocation.getCompNode();
            String shellfile = "/tmp/" + invocation.getShellfile();

            //exec command
            String script = "nohup sh " + shellQuote(shellfile) + " > " + shellQuote(shellfile + ".log") + " 2>&1 &\n"
                    + "/bin/echo ${!}\n";
            // The script sent on ssh's stdin starts the file with nohup, sends its output to a
            // .log file beside it and echoes $!, the background job's PID. On the node, tee keeps
            // a copy of the script in a .launch file and pipes it into sh.
            String remoteCommand = " tee " + shellQuote(shellfile + ".launch") + " | /bin/sh - ";
            // The "--" ends ssh's options, so the user@host argument is never taken as an option.
            String[] commandArray = {"/usr/bin/ssh", "-q", "-o", "StrictHostKeyChecking=no", "-o", "GSSAPIAuthentication=no",
                "-i", "/home/g5k/.ssh/id_dsa", "--", compNode.getUsr() + "@" + compNode.getIpAdd(), remoteCommand};

            try {
                invocation.setStart();
                // The start time is set before exec, so it includes the ssh connection time.
                Process pr = Runtime.getRuntime().exec(commandArray);
                PrintWriter scriptOut = new PrintWriter(new OutputStreamWriter(pr.getOutputStream()));
                scriptOut.write(script);
                // Closing stdin ends the script, so the remote sh exits and the read loop below
                // reaches end of stream.
                scriptOut.close();
                BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
                String line = null;
                // The echo should print one line, the PID; if more lines arrive, the last one is
                // the PID kept.
                while ((line = input.readLine()) != null) {
                    invocation.setPID(line);
                    System.out.println("Task " + invocation.getName() + " " + invocation.getShellfile() + " is submitted in node " + compNode.getIpAdd() + " pid = " + line);
                }
            } catch (IOException ex) {
                System.err.println(ex);
            }

        }
    }//end classe SubmissionThread

    //class VPXIMonitoringThread
    class VPXIMonitoringThread extends Thread {

        /**
         * Delay between polling rounds.
         */
        private int sleepTime = 700; // milliseconds
        private boolean stop = false;
        /**
         * Handed over by the submission thread under lock; moved into MonitoredInvocations at the
         * start of each round.
         */
        private LinkedList<VPXIInvocation> ToMonitorInvocations = new LinkedList<>();
        /**
         * Touched only by the monitoring thread itself.
         */
        private LinkedList<VPXIInvocation> MonitoredInvocations = new LinkedList<>();
        /**
         * Finished invocations are gathered here and removed after the loop, because removing from
         * MonitoredInvocations while iterating it would throw ConcurrentModificationException.
         */
        private LinkedList<VPXIInvocation> ToRevoveInvocations = new LinkedList<>();

        /**
         * Guards ToMonitorInvocations only.
         */
        private final Object lock = new Object();

        private Object getLock() {
            return lock;
        }

        public void addMonitoredInvocation(VPXIInvocation invocation) {
            synchronized (getLock()) {
                ToMonitorInvocations.add(invocation);
            }
        }

        public void removeInactiveInvocations() {
            // Holds executedInvocationsLock so that getStatus never reads executedInvocations while it is being
            // modified.
            synchronized (getExecutedInvocationsLock()) {
                // Moves each finished invocation from the monitored list into executedInvocations
                // in submission order.
                Iterator itr = ToRevoveInvocations.iterator();
                while (itr.hasNext()) {
                    VPXIInvocation invocation = (VPXIInvocation) itr.next();
                    MonitoredInvocations.remove(invocation);
                    addExecutedInvocation(invocation);
                }
                ToRevoveInvocations.clear();
            }
        }

        /**
         * Batch transfer under lock keeps the submission thread's hold on the lock brief.
         */
        public void getNewInvocationsToMonitor() {
            synchronized (getLock()) {
                Iterator itm = ToMonitorInvocations.iterator();
                while (itm.hasNext()) {
                    VPXIInvocation itp = (VPXIInvocation) itm.next();
                    MonitoredInvocations.add(itp);
                }
                ToMonitorInvocations.clear();
            }
        }

        @Override
        public void run() {
            // terminate only clears the flag, so the loop ends after the current sleep and polling
            // round.
            while (!stop) {

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ex) {
                    System.err.println("Vproc monitoring thread " + Thread.currentThread().getName() + " cannot sleep !");
                }

                // Invocations added during this round are picked up in the next one.
                getNewInvocationsToMonitor();

                Iterator it = MonitoredInvocations.iterator();
                while (it.hasNext()) {
                    VPXIInvocation inv = (VPXIInvocation) it.next();
                    // The PID is quoted because it travels inside a command line run by the remote
                    // shell.
                    String pid = shellQuote(String.valueOf(inv.getPID()));
                    String getStatus = "ps -fp " + pid + " |grep " + pid;
                    ComputingNode compNode = inv.getCompNode();

                    String[] commandGetStatus = {"/usr/bin/ssh", "-q", "-o", "StrictHostKeyChecking=no", "-o", "GSSAPIAuthentication=no",
                        "-i", "/home/g5k/.ssh/id_dsa", "--", compNode.getUsr() + "@" + compNode.getIpAdd(), getStatus};
                    try {
                        Process pr = Runtime.getRuntime().exec(commandGetStatus);
                        BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
                        // ps prints nothing for an unknown PID, so grep outputs no line, and no
                        // output is taken to mean the process has ended.
                        if (input.readLine() == null) {
                            inv.setStop();
                            compNode.setStatus(true);
                            System.out.println(inv.getCompNode().getIpAdd() + " " + inv.getTaskId() + " " + inv.getName() + " " + inv.getSubmission() + " " + inv.getStart() + " " + inv.getStop());
                            // The node is freed above, so the submission thread may start another
                            // task on it before this round finishes.
                            ToRevoveInvocations.add(inv);
                        }
                    } catch (IOException ex) {
                        System.err.println(ex);
                    }
                }
                // Run once per round, after the iteration, for the reason given at
                // ToRevoveInvocations.
                removeInactiveInvocations();
            }
        }

        public void terminate() {
            this.stop = true;
        }
    }//end class VPXIMonitoringThread

    /**
     * start is recorded here and written by terminate as the first field of the log.
     */
    public VPXIServer() {

        start = System.currentTimeMillis();

        mygrid = new Vector<ComputingCluster>();
        reqId = -1;
        executedInvocations = new LinkedList<VPXIInvocation>();
        submissionThread = new SubmissionThread();
        submissionThread.start();

        monitoringThread = new VPXIMonitoringThread();
        monitoringThread.start();
    }

    private Object getExecutedInvocationsLock() {
        return executedInvocationsLock;
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen); for example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Synchronized so that concurrent callers never get the same id.
     */
    public synchronized int getReqId() {
        reqId++;
        return reqId;
    }

    /**
     * Returns the node chosen by the first cluster whose name matches, ignoring case, or null if
     * no cluster matches or deploy has not run.
     */
    public ComputingNode getComputingNode(String cluster) {
        for (ComputingCluster cc : mygrid) {
            if (cc.getName().equalsIgnoreCase(cluster)) {
                return cc.getComputingNode();
            }
        }
        return null;
    }

    /**
     * Reconfigure the virtual infrastructure based on a given stage and a given
     * topology
     *
     * @param stage
     * @param topology
     */
    public void reconfigure(int stage, int topology) {
        // The topology and stage are passed as the last two arguments of the remote command.
        String command = "/usr/bin/ssh -q -o StrictHostKeyChecking=no -o GSSAPIAuthentication=no -i /home/g5k/.ssh/id_dsa vxuser@infra-manager.example hm reconfigure " + topology + " " + stage;
        try {
            // The single-string exec splits the command on whitespace without shell parsing, and
            // output is drained so the child cannot block on a full pipe before waitFor.
            Process pr = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            while (input.readLine() != null);

            try {
                pr.waitFor();
                System.out.println("Virtual infrastructure is successfully reconfigured...");
            } catch (InterruptedException ex) {
                System.err.print(ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(VPXIServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deploy a virtual infrastructure given by VXDL
     *
     * @param vxdlfile
     * @param topology : the topology to deploy
     */
    public void deploy(String vxdlfile, int topology) {
        System.out.println("Deploying the virtual infrastructure... Please wait");
        try {
            // Reads the node listing file in the working directory.
            String command = "cat ./mynodes";
            Process pr = Runtime.getRuntime().exec(command);
            HashMap<String, Vector<String>> map = new HashMap<String, Vector<String>>();
            BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            String line = null;
            while ((line = input.readLine()) != null) {
                // Only lines that hold one of three address prefixes are parsed; the rest are
                // skipped.
                if (line.indexOf(", 10.131.") != -1 || line.indexOf(", 10.166.") != -1 || line.indexOf(", 10.142.") != -1) {
                    System.out.println(line);
                    String[] tmp = line.split("\\s");
                    String ip = tmp[1].substring(0, tmp[1].length() - 1);
                    String clustername = tmp[2];
                    int index = tmp[2].indexOf("-");
                    if (index != -1) {
                        clustername = tmp[2].substring(0, index);
                    }

                    // A node in the database cluster is not added to any cluster; instead its host
                    // is written, with login and key lines, to the file named by the DATABASE
                    // environment variable.
                    if ("database".equalsIgnoreCase(clustername)) {
                        String database = System.getenv("DATABASE");
                        try {
                            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(database)), false);
                            out.write("LOGIN=g5k\n");
                            out.write("HOSTNAME=" + ip + "\n");
                            out.write("KEY=/home/g5k/.ssh/id_dsa\n");
                            out.close();
                        } catch (IOException ex) {
                            Logger.getLogger(VPXIServer.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        // Groups addresses by cluster name, in listing order.
                        Vector<String> cluster = map.get(clustername);
                        if (cluster == null) {
                            cluster = new Vector<String>();
                            map.put(clustername, cluster);
                        }
                        cluster.add(ip);
                    }
                }



            }

            try {
                pr.waitFor();
                System.out.println("VXDL description is successfully deployed...");
            } catch (InterruptedException ex) {
                System.err.print(ex);
            }

            // Clusters are appended to mygrid after the listing is read; HashMap order decides
            // their order.
            for (String clustername : map.keySet()) {
                Vector<String> cluster = map.get(clustername);
                ComputingCluster cc = new ComputingCluster(clustername, cluster);
                mygrid.add(cc);
                System.out.println(clustername + " " + cluster.size());
            }
        } catch (IOException ex) {
            Logger.getLogger(VPXIServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both threads are only signalled to stop, not joined, so the log holds the invocations
     * finished by the time it is written.
     */
    public void terminate() {
        stop = System.currentTimeMillis();
        submissionThread.terminate();
        monitoringThread.terminate();
        // A random UUID file name lets each run write its own log.
        String logfile = "./" + UUID.randomUUID().toString() + ".log";
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logfile)), false);
            out.write(start + " " + stop + "\n");
            // One line per finished task, in submission order: node address, task id, name,
            // submission, start and stop.
            Iterator it = executedInvocations.iterator();
            while (it.hasNext()) {
                VPXIInvocation invocation = (VPXIInvocation) it.next();
                out.write(invocation.getCompNode().getIpAdd() + " " + invocation.getTaskId() + " " + invocation.getName() + " " + invocation.getSubmission() + " " + invocation.getStart() + " " + invocation.getStop() + "\n");
            }
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(VPXIServer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Keeps executedInvocations sorted by submission time. A new entry goes before the first one
     * with a later submission, so ties keep arrival order. Callers must hold executedInvocationsLock.
     */
    public void addExecutedInvocation(VPXIInvocation invocation) {
        if (!executedInvocations.isEmpty()) {
            ListIterator<VPXIInvocation> it = executedInvocations.listIterator();
            while (it.hasNext()) {
                VPXIInvocation i = it.next();
                if (i.getSubmission() > invocation.getSubmission()) {
                    it.previous();
                    it.add(invocation);
                    break;
                }
            }
            // After an insert, the iterator sits before the later entry, so hasNext is true and
            // nothing is added twice. If no later submission exists, the loop runs to the end and
            // the entry is appended. With submissions 5 and 9, adding 7 gives 5, 7, 9.
            if (!it.hasNext()) {
                it.add(invocation);
            }
        } else {
            executedInvocations.add(invocation);
        }
    }

    /**
     * Returns 0 if an executed invocation has this name, ignoring case, and 1 otherwise, including
     * while the task is queued or running.
     */
    public int getStatus(String taskname) {
        synchronized (getExecutedInvocationsLock()) {
            Iterator it = executedInvocations.iterator();
            while (it.hasNext()) {
                VPXIInvocation invocation = (VPXIInvocation) it.next();
                if (taskname.equalsIgnoreCase(invocation.getName())) {
                    return 0;
                }
            }
            return 1;
        }
    }

    /**
     * Locks the same monitor the submission thread waits on, so notify wakes it to scan the queue.
     */
    public void addInvocation(VPXIInvocation invocation) {
        synchronized (submissionThread) {
            ToProcessInvocations.add(invocation);
            submissionThread.notify();
        }
    }
}
