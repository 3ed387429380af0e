package fr.callalin.i3s.moteur2.execution;

/**
 * A network link of the virtual infrastructure between two groups of resources, named as in the
 * VXDL description ("database", "Workflow" or a processor name), with its bandwidth in Mbps.
 */
public class Link {
    private String source;
    private String dest;
    /**
     * In Mbps. A value of 0 or less makes getTransferTime skip the link.
     */
    private double bandwidth;

    public Link(String source, String dest, double bandwidth) {
        this.source = source;
        this.dest = dest;
        this.bandwidth = bandwidth;
    }

    public String getSource() {
        return source;
    }

    public String getDest() {
        return dest;
    }

    public double getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }
}
