package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.io.GaswParser;
import fr.callalin.i3s.moteur2.processor.Gasw;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jigsaw.core.Activity;
import jigsaw.databinding.DescriptionFactory;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Description;
import jigsaw.databinding.types.Hookup;
import jigsaw.execution.Executor;
import jigsaw.execution.GridStandInExecutor;
import jigsaw.execution.LocalExecutor;

/**
 * The invoker of the Gasw processors of a workflow: each invocation runs the processor's jigsaw
 * descriptor (or legacy GASW descriptor) through a jigsaw Activity, on an Executor for the
 * workflow's GridExecMode (with the workflow's proxy for a grid), in a thread of its own. The descriptor's input arguments take the
 * values of the input ports of their labels; the output ports get the results of theirs.
 */
public class GaswInvoker extends Invoker {
	private static final HashMap<Workflow, GaswInvoker> invokers = new HashMap<Workflow, GaswInvoker>();

	public static GaswInvoker getInvoker(Workflow workflow) {
		GaswInvoker invoker;
		synchronized (invokers) {
			invoker = invokers.get(workflow);
			if (invoker == null)
				invokers.put(workflow, invoker = new GaswInvoker(workflow));
		}
		if (invoker.thread == null)
			invoker.startInvoker();
		return invoker;
	}

	protected GaswInvoker(Workflow workflow) {
		super(workflow);
	}

	@Override
	protected void invoke(final Invocation invocation) {
		// Each invocation gets its own daemon thread, so a long job never holds the invoker's
		// queue and several jobs run at once.
		Thread job = new Thread(() -> run(invocation), "gasw " + invocation.getProcessor().getName());
		job.setDaemon(true);
		job.start();
	}

	private void run(Invocation invocation) {
		Gasw proc = (Gasw) invocation.getProcessor();
		try {
			Description description = load(proc.getDescriptor());
			// a grid job needs the proxy of its user
			if (workflow.getGridExecMode() != GridExecMode.LOCAL && workflow.getProxy() == null)
				throw new Exception("no valid grid proxy for " + workflow.getGridExecMode());
			Executor executor = getExecutor(workflow.getGridExecMode());
			if (workflow.getUserCredentials() != null)
				executor.setCredentials(workflow.getUserCredentials());
			Activity activity = new Activity(description, executor, null);
			List<Object> sources = new ArrayList<Object>();
			// Values are passed to fire in the order of the descriptor's INPUT arguments. An
			// argument with no datum gets null.
			for (Argument a : description.getBundle().getApplication().getArguments())
				if (a.getHookup() == Hookup.INPUT)
					sources.add(toValue(invocation.getDataLine().get((InputPort) proc.getInputPort(a.getLabel()))));
			activity.fire(sources.toArray());
			// An asynchronous executor leaves the activity pending. It is polled every 100 ms with
			// no time limit, and its results are matched once it is done.
			if (executor.isAsynchronous()) {
				while (!activity.isDone())
					Thread.sleep(100);
				activity.matchResults(executor.getResult());
			}
			// An error raised inside the activity surfaces here and is reported as a failure.
			if (activity.getException() != null)
				throw activity.getException();
			Map<String, Object> sinks = activity.getSinksAsMap();
			for (Map.Entry<String, Object> e : sinks.entrySet()) {
				OutputPort port = (OutputPort) proc.getOutputPort(e.getKey());
				// Sinks whose name matches no output port are dropped.
				if (port != null)
					invocation.getProduced().put(port, toData(e.getValue()));
			}
		} catch (Exception e) {
			// Any error, including a missing proxy, fails the invocation, and notifyRan is then
			// never reached.
			notifyFailed(invocation, "processor " + proc.getName() + ": " + e.getMessage());
			return;
		}
		notifyRan(invocation);
	}

	/** The description of a descriptor file: a legacy GASW one, else a jigsaw one. */
	static Description load(URI descriptor) throws Exception {
		// A URI with no scheme is read as a plain path; otherwise its scheme-specific part is
		// used, e.g. file:/a/b.xml gives /a/b.xml.
		File file = new File(descriptor.getScheme() == null ? descriptor.getPath() : descriptor.getSchemeSpecificPart());
		GaswParser parser = new GaswParser();
		try {
			// A parse failure is ignored, and isLegacyGasw alone decides which reader is used.
			parser.parse(file);
		} catch (Exception notGasw) {
		}
		if (parser.isLegacyGasw())
			return DescriptionFactory.getInstance(parser.createBundle());
		return DescriptionFactory.getInstance(file);
	}

	/** LOCAL runs on this machine; GLITE and DIRAC on their grid's executor. */
	static Executor getExecutor(GridExecMode mode) {
		if (mode == GridExecMode.LOCAL)
			return new LocalExecutor();
		// Every mode other than LOCAL is given to GridStandInExecutor under its enum name.
		return new GridStandInExecutor(mode.name());
	}
}
