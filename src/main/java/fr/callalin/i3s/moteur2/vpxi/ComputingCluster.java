/*
 * Holds a named group of computing nodes built from addresses and hands them out in rotation.
 */
package fr.callalin.i3s.moteur2.vpxi;

import java.util.Vector;

public class ComputingCluster {
    private String name;
    private Vector<ComputingNode> nodes;
    private int index;

    public ComputingCluster(String _name, Vector<String> nodeIPs) {
        this.name = _name;
        nodes = new Vector<ComputingNode>();
        for (String ip:nodeIPs){
            ComputingNode cn = new ComputingNode(ip, "g5k");
            nodes.add(cn);
        }
        index = -1;
    }
    
    /**
     * Round robin: index starts at -1, so with three nodes successive calls return 0, 1, 2, 0. At
     * least one node is needed.
     */
    public synchronized ComputingNode getComputingNode(){
        index +=1;
        if (index>=nodes.size())
            index = 0;
        return nodes.get(index);
    }

    public String getName() {
        return name;
    }
   
    
}
