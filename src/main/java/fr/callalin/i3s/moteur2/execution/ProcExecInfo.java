package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Execution information of a processor for the resources simulation: its level in the workflow
 * (1 for the processors fed by the workflow inputs only), the processors it feeds, and which of
 * these have already consumed the result this information is attached to.
 */
public class ProcExecInfo {
    private Processor processor;
    private int level;
    private LinkedList<Processor> children;
    private HashSet<String> executedChildren;

    public ProcExecInfo(Processor processor, int level, LinkedList<Processor> children) {
        this.processor = processor;
        this.level = level;
        // The children list is kept as given, not copied.
        this.children = children;
        this.executedChildren = new HashSet<String>();
    }

    public ProcExecInfo(ProcExecInfo info) {
        this.processor = info.processor;
        this.level = info.level;
        this.children = info.children;
        // The copy gets its own set of executed children, so marking one copy leaves the other
        // unchanged. The children list stays shared.
        this.executedChildren = new HashSet<String>(info.executedChildren);
    }

    public Processor getProcessor() {
        return processor;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True if this processor feeds the given one (processor names compared ignoring case).
     */
    public boolean isParent(Processor child) {
        for (Processor p : children) {
            if (p.getName().equalsIgnoreCase(child.getName()))
                return true;
        }
        return false;
    }

    public boolean isExecutedChild(Processor child) {
        // Names are stored lower-cased, so this check ignores case like isParent.
        return executedChildren.contains(child.getName().toLowerCase());
    }

    public void setExecutedFlag(Processor child) {
        executedChildren.add(child.getName().toLowerCase());
    }
}
