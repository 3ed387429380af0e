package fr.callalin.i3s.moteur2.execution;

/**
 * Invoker of the data-generation mode: every invocation returns at once, with no simulated delay,
 * the data items its processor would produce (named as the Simulator names them), so a run
 * generates the whole data flow of the workflow.
 */
public class Generator extends Simulator {

    protected Generator(Workflow workflow) {
        super(workflow);
    }

    public static Simulator getInvoker(Workflow workflow) {
        // The map is shared with Simulator and is read here without a lock. If it already holds a
        // simulator for the workflow, that one is returned as is.
        Simulator simulator = invokers.get(workflow);
        if (simulator == null) {
            simulator = new Generator(workflow);
            invokers.put(workflow, simulator);
        }
        return simulator;
    }

    @Override
    protected void invoke(Invocation invocation) {
        // Zero delay, so the result is handed back at once in simulated time.
        simthread.addEvent(0, invocation);
    }
}
