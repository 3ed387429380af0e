package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.BeanshellException;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;

import java.util.HashMap;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Runs Beanshell scripts: input ports become script variables (arrays as lists), and output ports
 * read the variables of their names.
 */
public class BeanshellInterpreter {
	/**
	 * Variables persist between scripts. unsset clears the port variables so that one invocation's
	 * values do not reach the next.
	 */
	private final Interpreter interpreter;
	private final Log log;

	public BeanshellInterpreter(Log log) throws Exception {
		this.log = log;
		interpreter = new Interpreter();
	}

	/**
	 * Binds each input port's datum under the port's name, and an absent datum binds null. Stops
	 * at the first variable that cannot be set, leaving the earlier ones bound.
	 */
	public synchronized void set(Beanshell processor, DataLine line) throws BeanshellException {
		for (Port p : processor.getInputPorts()) {
			try {
				interpreter.set(p.getName(), Invoker.toValue(line.get((InputPort) p)));
			} catch (EvalError e) {
				throw new BeanshellException("cannot set variable " + p.getName() + ": " + e.getMessage());
			}
		}
	}

	public synchronized void invoke(Beanshell processor, String code) throws BeanshellException {
		try {
			interpreter.eval(code);
		} catch (EvalError e) {
			throw new BeanshellException("processor " + processor.getName() + ": " + e.getMessage());
		}
	}

	/**
	 * Puts the value of each output variable in produced and clears the script's variables.
	 * Returns null, or the error when an output variable is not set.
	 */
	public synchronized String unsset(Beanshell processor, HashMap<OutputPort, Data> produced) {
		// Only the first error is kept. Every output that is set still goes into produced, and the
		// variables are still cleared after a missing one.
		String error = null;
		try {
			for (Port p : processor.getOutputPorts()) {
				Object v = interpreter.get(p.getName());
				if (v == null) {
					if (error == null)
						error = "output variable \"" + p.getName() + "\" was not set";
				} else
					produced.put((OutputPort) p, Invoker.toData(v));
			}
			for (Port p : processor.getInputPorts())
				interpreter.unset(p.getName());
			for (Port p : processor.getOutputPorts())
				interpreter.unset(p.getName());
		} catch (EvalError e) {
			if (error == null)
				error = e.getMessage();
		}
		// With no log, the error is only returned.
		if (error != null && log != null)
			log.print(3, "processor " + processor.getName() + ": " + error);
		return error;
	}
}
