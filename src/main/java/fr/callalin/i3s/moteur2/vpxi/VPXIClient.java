/*
 * Static front over one VPXIServer. initialize must run first: it creates the server and stores
 * the strategy and topology that deploy and reconfigure pass on. submit copies a shell script with
 * scp to the node the server picks for the named cluster, then registers an invocation with the
 * server.
 */
package fr.callalin.i3s.moteur2.vpxi;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VPXIClient {

    private static VPXIServer myServer;
    private static int strategy;
    private static int topology;

    public static void initialize(int _strategy, int _topology) {
        myServer = new VPXIServer();
        strategy = _strategy;
        topology = _topology;
    }

    public static int getStrategy() {
        return strategy;
    }

    /**
     * Only the last path segment names the script; for example "/a/b/run.sh" gives "run.sh", the
     * name the invocation records.
     */
    public static void submit(String taskname, String shellpath, String cluster) {
        int reqId = myServer.getReqId();
        ComputingNode compNode = myServer.getComputingNode(cluster);
        String[] tmp = shellpath.split("/");
        String shellfile = tmp[tmp.length - 1];
        String[] copyArgs = {"/usr/bin/scp", "-o", "StrictHostKeyChecking=no", "-o", "GSSAPIAuthentication=no", "-i", "/home/g5k/.ssh/id_dsa", "--", shellpath, compNode.getUsr() + "@" + compNode.getIpAdd() + ":/tmp/"};
        String copyCommand = String.join(" ", copyArgs);
        System.out.println(copyCommand);
        Process pr;
        try {
            pr = Runtime.getRuntime().exec(copyArgs);
            try {
                // A nonzero scp exit returns before registering. An IOException or interruption is
                // only logged, and the invocation is still registered.
                int exitCode = pr.waitFor();
                if (exitCode != 0) {
                    System.err.println("Shell script " + shellfile + " could not be sent to Worker node " + compNode.getIpAdd() + " (exit status " + exitCode + ")");
                    return;
                }
                System.out.println("Shell script " + shellfile + " is successfully sent to Worker node " + compNode.getIpAdd());
            } catch (InterruptedException ex) {
                System.err.print(ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(VPXIClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        myServer.addInvocation(new VPXIInvocation(reqId, taskname, shellfile, compNode));
    }

    public static void deploy_infrastructure(String vxdlfile) {
        myServer.deploy(vxdlfile, topology);
    }

    public static void teminate() {
        myServer.terminate();
    }

    public static int getStatus(String taskname) {
        return myServer.getStatus(taskname);
    }

    public static void reconfigure(int stage) {
        myServer.reconfigure(stage, topology);
    }

}
