package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Editor of the network of a resource-allocation strategy: one link from the database to the
 * cluster of each processor of the workflow, 10 Mbps until set.
 */
public abstract class Strategy extends JPanel {
    protected LinkedList<Link> links = new LinkedList<Link>();

    public Strategy(int strategy, Workflow workflow) {
        // One link per processor, from "database" at 10 Mbps, in the order getProcessors gives.
        // Subclasses index the links in this order.
        for (Processor p : workflow.getProcessors())
            links.add(new Link("database", p.getName(), 10));
    }

    public LinkedList<Link> getLinks() {
        return links;
    }

    public abstract void setBandwidth(double[] bwd);

    public abstract void saveOptions();
}
