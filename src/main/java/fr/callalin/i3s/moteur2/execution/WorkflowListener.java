/*
 * Callback interface through which a running workflow reports events to an observer: the start and
 * end of an execution, each processor run, failure or completed run, and each item a processor
 * receives on a port.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.HashMap;

/**
 * Receives the events of a workflow execution.
 */
public interface WorkflowListener {
	void executionStarted(Workflow workflow, int id, int key);

	void executionCompleted(Workflow workflow, boolean completed);

	void processorRun(Workflow workflow, Processor processor);

	void processorFailed(Workflow workflow, Processor processor, int nfailures, boolean completed, String error);

	/**
	 * Passes the input line of the run and the data it produced, keyed by output port.
	 */
	void processorRan(Workflow workflow, Processor processor, int nruns, boolean completed, DataLine line,
			HashMap<OutputPort, Data> produced);

	void processorReceived(Workflow workflow, Processor processor, String port, DataItem item);
}
