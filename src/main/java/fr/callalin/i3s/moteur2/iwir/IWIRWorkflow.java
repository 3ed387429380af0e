package fr.callalin.i3s.moteur2.iwir;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Loop;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.telnovel.fgi.iwir.AbstractPort;
import org.telnovel.fgi.iwir.BlockScope;
import org.telnovel.fgi.iwir.DataType;
import org.telnovel.fgi.iwir.IWIR;
import org.telnovel.fgi.iwir.ParallelForEach;
import org.telnovel.fgi.iwir.Task;

/**
 * The IWIR representation of a workflow as its data set binds it: a block scope named after the
 * workflow whose input ports are the workflow's inputs with their values, whose body holds a task
 * per processor (inside a parallel for-each over the ports that receive lists, when it iterates)
 * and whose output ports are the workflow's outputs.
 */
public class IWIRWorkflow {

	/** A data flow IWIR cannot express. */
	public static class InvalidWorkflowException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidWorkflowException(String message) {
			super(message);
		}
	}

	private final IWIR iwir;
	private final BlockScope scope;
	/** For each output port of the workflow, the IWIR port its data leave from in the scope. */
	private final HashMap<Port, AbstractPort> sources = new HashMap<Port, AbstractPort>();
	/** For each output port of the workflow, the number of list levels of the data it sends. */
	private final HashMap<Port, Integer> levels = new HashMap<Port, Integer>();
	/**
	 * The depth-first conversion uses two sets. "visiting" is the current chain of processors
	 * being converted, and "done" is the processors already converted.
	 */
	private final HashSet<Processor> visiting = new HashSet<Processor>();
	private final HashSet<Processor> done = new HashSet<Processor>();

	public IWIRWorkflow(Workflow workflow) throws InvalidWorkflowException {
		iwir = new IWIR(workflow.getName());
		scope = new BlockScope(workflow.getName());
		iwir.setTask(scope);
		// Control links are rejected before any port or task is built.
		for (WorkflowEdge e : workflow.getEdges())
			if (e.isControl())
				throw new InvalidWorkflowException("control link from \"" + e.getSource().getName() + "\" to \""
						+ e.getDest().getName() + "\"");
		HashMap<Input, DataArray> data = workflow.getDataSet().getData();
		for (Input in : workflow.getInputs())
			input(in, data.get(in));
		for (Processor p : workflow.getProcessors())
			task(p);
		for (Output out : workflow.getOutputs())
			output(out);
	}

	public IWIR get() {
		return iwir;
	}

	/** A workflow input: a list of its data set values, or its constant value. */
	private void input(Input in, DataArray array) throws InvalidWorkflowException {
		// Data set values form a list, so they are at level 1. A scalar constant is level 0, and
		// any other constant is a one-value list.
		int level = 1;
		List<String> values = new ArrayList<String>();
		if (in.isConstant()) {
			Constant c = (Constant) in;
			level = c.isScalar() ? 0 : 1;
			values.add(String.valueOf(c.getValue()));
		} else if (array != null)
			for (int i = 0; i < array.size(); i++) {
				Data d = array.get(i);
				// Only flat lists of values can become port values.
				if (d == null || d.isArray() || d.isVoid())
					throw new InvalidWorkflowException("input \"" + in.getName()
							+ "\" holds an item that is not a value (a nested list or a void item)");
				values.add(String.valueOf(((DataItem) d).getValue()));
			}
		org.telnovel.fgi.iwir.InputPort port = new org.telnovel.fgi.iwir.InputPort(in.getName(),
				type(in.getType(), level));
		for (String v : values)
			port.addValue(v);
		scope.addInputPort(port);
		// Recorded so that tasks and outputs can link to this port and compare its level with
		// their depth.
		sources.put(in.getOutputPort(), port);
		levels.put(in.getOutputPort(), level);
	}

	/** A processor, after the processors it receives data from. */
	private void task(Processor p) throws InvalidWorkflowException {
		// Inputs and outputs are converted by input() and output(). A processor reached again
		// through source() is not converted twice.
		if (p.isInput() || p.isOutput() || done.contains(p))
			return;
		if (p instanceof Loop)
			throw new InvalidWorkflowException("loop processor \"" + p.getName() + "\"");
		// Finding a processor already on the current path means the links loop back to it.
		if (!visiting.add(p))
			throw new InvalidWorkflowException("cycle through processor \"" + p.getName() + "\"");

		// Each input port is fed by at most one link; it iterates over the data it receives when
		// they have one list level more than its depth.
		Task task = new Task(p.getName(), p.getClass().getSimpleName().toLowerCase());
		HashMap<InputPort, AbstractPort> feeds = new HashMap<InputPort, AbstractPort>();
		HashSet<InputPort> iterated = new HashSet<InputPort>();
		for (Port port : p.getInputPorts()) {
			InputPort in = (InputPort) port;
			Vector<WorkflowEdge> edges = in.getWorkflowEdges();
			if (edges.size() > 1)
				throw new InvalidWorkflowException("port \"" + p.getName() + ":" + in.getName() + "\" receives "
						+ edges.size() + " links");
			if (edges.isEmpty())
				continue;
			// source() converts the upstream processor first, so that its sources and levels
			// entries exist.
			Port from = source(edges.get(0));
			feeds.put(in, sources.get(from));
			// Level 1 into a depth-0 port gives k = 1, and the port iterates. Level 2 into depth 0
			// gives k = 2, which is rejected. With k ≤ 0 the data are passed whole.
			int k = levels.get(from) - in.getDepth();
			if (k > 1)
				throw new InvalidWorkflowException("port \"" + p.getName() + ":" + in.getName()
						+ "\" iterates over nested lists");
			if (k == 1)
				iterated.add(in);
		}

		// The processor runs once per combination its iteration strategy (crossed with the ports
		// left out of it) makes: a parallel for-each gives the cross product of its iterated ports
		// only.
		Operator op = p.getEffectiveStrategy();
		// The task's input ports follow the order of the strategy's ports.
		Vector<InputPort> ordered = op.getPorts();
		if (!crossOnly(op, iterated))
			throw new InvalidWorkflowException("processor \"" + p.getName()
					+ "\" pairs the items of its lists (dot product)");

		ParallelForEach each = null;
		// Without an iterated port the task goes directly into the scope, with no loop.
		if (!iterated.isEmpty()) {
			each = new ParallelForEach("forEach_" + p.getName());
			each.addTask(task);
			scope.addTask(each);
		} else
			scope.addTask(task);
		for (InputPort in : ordered) {
			AbstractPort inner = task.addInputPort(new org.telnovel.fgi.iwir.InputPort(in.getName(),
					type(in.getType(), in.getDepth())));
			AbstractPort outer = inner;
			if (each != null) {
				// An iterated port becomes a loop element one list level above the task port.
				// Other ports pass their datum unchanged.
				if (iterated.contains(in))
					outer = each.addLoopElement(new org.telnovel.fgi.iwir.InputPort(in.getName(),
							type(in.getType(), in.getDepth() + 1)));
				else
					outer = each.addInputPort(new org.telnovel.fgi.iwir.InputPort(in.getName(),
							type(in.getType(), in.getDepth())));
				each.addLink(outer, inner);
			}
			// A port without a link still gets its IWIR port, but no link.
			if (feeds.get(in) != null)
				scope.addLink(feeds.get(in), outer);
		}
		for (Port port : p.getOutputPorts()) {
			OutputPort out = (OutputPort) port;
			AbstractPort inner = task.addOutputPort(new org.telnovel.fgi.iwir.OutputPort(out.getName(),
					type(out.getType(), out.getDepth())));
			AbstractPort outer = inner;
			if (each != null) {
				outer = each.addOutputPort(new org.telnovel.fgi.iwir.OutputPort(out.getName(),
						type(out.getType(), out.getDepth() + iterated.size())));
				each.addLink(inner, outer);
			}
			sources.put(out, outer);
			// Downstream ports compute their k from this level.
			levels.put(out, out.getDepth() + iterated.size());
		}
		// The processor leaves the current path before it is marked done, so later references to
		// it are not taken for cycles.
		visiting.remove(p);
		done.add(p);
	}

	/** A workflow output: it gathers everything its single link brings. */
	private void output(Output out) throws InvalidWorkflowException {
		Vector<WorkflowEdge> edges = ((InputPort) first(out.getInputPorts())).getWorkflowEdges();
		if (edges.size() > 1)
			throw new InvalidWorkflowException("output \"" + out.getName() + "\" receives " + edges.size()
					+ " links");
		// An output without a link is declared at level 0 and gets no link.
		Port from = edges.isEmpty() ? null : source(edges.get(0));
		org.telnovel.fgi.iwir.OutputPort port = new org.telnovel.fgi.iwir.OutputPort(out.getName(),
				type(out.getType(), from == null ? 0 : levels.get(from)));
		scope.addOutputPort(port);
		if (from != null)
			scope.addLink(sources.get(from), port);
	}

	/** The output port an edge starts at, its processor converted first. */
	private Port source(WorkflowEdge edge) throws InvalidWorkflowException {
		Processor p = edge.getSource();
		task(p);
		return p.getOutputPort(edge.getSourcePort());
	}

	/**
	 * True when the operator runs the processor once per combination of the items of the iterated
	 * ports (the other ports holding one datum), i.e. when it pairs no lists: tried on two items
	 * per iterated port.
	 */
	private static boolean crossOnly(Operator op, HashSet<InputPort> iterated) {
		// Each iterated port gets two items and every other port gets one. A pure cross product
		// then yields 2^n combinations; for example, two iterated ports give 4, while a dot
		// between them gives 2.
		HashMap<InputPort, List<Data>> units = new HashMap<InputPort, List<Data>>();
		for (InputPort in : op.getPorts()) {
			List<Data> l = new ArrayList<Data>();
			if (iterated.contains(in)) {
				l.add(new DataItem("", 0));
				l.add(new DataItem("", 1));
			} else
				l.add(new DataItem("", new int[0]));
			units.put(in, l);
		}
		// Shift binds tighter than ==, so the size is compared with 1 << n. A strategy with no
		// ports passes.
		return units.isEmpty() || op.combinations(units).size() == 1 << iterated.size();
	}

	private static Port first(Collection<Port> ports) {
		return ports.isEmpty() ? null : ports.iterator().next();
	}

	/** The IWIR type of data of the given class, nested in lists. */
	private static DataType type(Class type, int depth) {
		// Integer maps to INTEGER, Double to DOUBLE, URI to FILE, and anything else to STRING.
		// Each depth level wraps one collection, so depth 2 over Integer gives
		// collection(collection(INTEGER)).
		DataType t = type == Integer.class ? DataType.INTEGER
				: type == Double.class ? DataType.DOUBLE : type == URI.class ? DataType.FILE : DataType.STRING;
		for (int i = 0; i < depth; i++)
			t = DataType.collection(t);
		return t;
	}
}
