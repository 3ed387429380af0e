package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Model of the distributed resources a workflow runs on, read by TimeSimulator: how many
 * resources each cluster has (one cluster "Workflow" shared by all processors for strategy 0, one
 * per processor otherwise), the network links from the database to the clusters, and the level
 * of each processor in the workflow. The last one built is the one the simulation uses.
 */
public class ResourcesSimulator {

    /**
     * Set by each constructor and static, so every workflow and simulation uses it until release
     * or the next build.
     */
    private static ResourcesSimulator resourcesSimulator = null;

    private int strategy;
    private int totalNbRes;
    private LinkedList<Link> links;
    private LinkedList<ProcExecInfo> execInfo = new LinkedList<ProcExecInfo>();
    private HashMap<String, Integer> clusterResNumber = new HashMap<String, Integer>();

    public ResourcesSimulator(Workflow workflow, int strategy, int resources, LinkedList<Link> links) {
        this.strategy = strategy;
        this.totalNbRes = resources;
        this.links = links;

        Vector<Processor> procs = workflow.getProcessors();
        HashMap<Processor, LinkedList<Processor>> parents = new HashMap<Processor, LinkedList<Processor>>();
        HashMap<Processor, LinkedList<Processor>> children = new HashMap<Processor, LinkedList<Processor>>();
        for (Processor p : procs) {
            parents.put(p, new LinkedList<Processor>());
            children.put(p, new LinkedList<Processor>());
        }
        for (WorkflowEdge edge : workflow.getEdges()) {
            Processor from = edge.getSource();
            Processor to = edge.getDest();
            // Edges with an end outside getProcessors are ignored, and a duplicate edge counts
            // once.
            if (parents.containsKey(from) && parents.containsKey(to) && !children.get(from).contains(to)) {
                children.get(from).add(to);
                parents.get(to).add(from);
            }
        }
        HashMap<Processor, Integer> levels = new HashMap<Processor, Integer>();
        for (Processor p : procs)
            execInfo.add(new ProcExecInfo(p, level(p, parents, levels, new HashSet<Processor>()), children.get(p)));

        // Resources are shared out evenly, the first processors taking the remainder: among all
        // processors for strategy 1, among the processors of each level for strategy 2.
        clusterResNumber.put("Workflow", resources);
        // Strategy 0 has only the shared Workflow cluster. Strategy 1 runs the body once over all
        // processors. Any other value runs it once per level until a level is empty.
        for (int l = 1; strategy != 0; l++) {
            LinkedList<Processor> group = new LinkedList<Processor>();
            for (ProcExecInfo info : execInfo) {
                if (strategy == 1 || info.getLevel() == l)
                    group.add(info.getProcessor());
            }
            if (group.isEmpty())
                break;
            for (int i = 0; i < group.size(); i++) {
                // E.g. 10 resources over 3 processors give 4, 3, 3. Each processor still gets at
                // least 1, so with fewer resources than processors the total exceeds resources.
                int share = resources / group.size() + (i < resources % group.size() ? 1 : 0);
                clusterResNumber.put(group.get(i).getName(), Math.max(1, share));
            }
            if (strategy == 1)
                break;
        }
        resourcesSimulator = this;
    }

    /**
     * 1 for a processor without processor parents, else one more than its deepest parent. A parent
     * reached again through a loop is not followed.
     */
    private static int level(Processor p, HashMap<Processor, LinkedList<Processor>> parents,
            HashMap<Processor, Integer> levels, HashSet<Processor> visiting) {
        Integer known = levels.get(p);
        if (known != null)
            return known;
        // visiting holds the current path, so a parent already on it closes a loop and is skipped.
        // C feeding B feeding A gives C 1, B 2, A 3.
        visiting.add(p);
        int level = 1;
        for (Processor parent : parents.get(p)) {
            if (!visiting.contains(parent))
                level = Math.max(level, level(parent, parents, levels, visiting) + 1);
        }
        visiting.remove(p);
        levels.put(p, level);
        return level;
    }

    public static ResourcesSimulator getResourcesSimulator() {
        return resourcesSimulator;
    }

    /** Lets go of the model: later simulations run without it, until another one is built. */
    public static void release() {
        resourcesSimulator = null;
    }

    public LinkedList<Link> getLinks() {
        return links;
    }

    public LinkedList<ProcExecInfo> getExecInfo() {
        return execInfo;
    }

    public int getStrategy() {
        return strategy;
    }

    public int getTotalNbRes() {
        return totalNbRes;
    }

    /**
     * The resources of a cluster ("Workflow" or a processor name, ignoring case), 0 if unknown.
     */
    public int getClusterResNumber(String cluster) {
        // When two names differ only by case, the first one met in HashMap order wins.
        for (String name : clusterResNumber.keySet()) {
            if (name.equalsIgnoreCase(cluster))
                return clusterResNumber.get(name);
        }
        return 0;
    }

    public void setClusterResNumber(String cluster, int number) {
        for (String name : clusterResNumber.keySet()) {
            if (name.equalsIgnoreCase(cluster)) {
                clusterResNumber.put(name, number);
                return;
            }
        }
        // A name that matches in no case is added as given.
        clusterResNumber.put(cluster, number);
    }

    /**
     * Sets the bandwidth of the links that reach the cluster of the named processor.
     */
    public void setLinkBandwidth(String procName, double bandwidth) {
        // Every link reaching the cluster is changed, not just the first.
        for (Link link : links) {
            if (link.getDest().equalsIgnoreCase(procName))
                link.setBandwidth(bandwidth);
        }
    }

    /**
     * Time in seconds to bring the data of the named processor over its link: its data size in Mb
     * over the link's bandwidth in Mbps; 0 when no link reaches it.
     */
    public double getTransferTime(String procName) {
        for (ProcExecInfo info : execInfo) {
            Processor p = info.getProcessor();
            if (p.getName().equalsIgnoreCase(procName)) {
                for (Link link : links) {
                    // Only the first link with positive bandwidth counts, e.g. 400 Mb over 100
                    // Mbps gives 4 s.
                    if (link.getDest().equalsIgnoreCase(procName) && link.getBandwidth() > 0)
                        return p.getData() / link.getBandwidth();
                }
            }
        }
        return 0;
    }
}
