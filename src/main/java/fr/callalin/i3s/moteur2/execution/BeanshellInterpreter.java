package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.BeanshellException;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;

import java.util.HashMap;
import java.util.List;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Runs Beanshell scripts: input ports become script variables (arrays as lists), and output ports
 * read the variables of their names.
 */
public class BeanshellInterpreter {
	private final Interpreter interpreter;
	private final Log log;

	public BeanshellInterpreter(Log log) throws Exception {
		this.log = log;
		interpreter = new Interpreter();
	}

	public synchronized void set(Beanshell processor, DataLine line) throws BeanshellException {
		for (Port p : processor.getInputPorts()) {
			Data d = line.get((InputPort) p);
			Object value = d == null ? null : d.isArray() ? ((DataArray) d).toArrayList() : ((DataItem) d).getValue();
			try {
				interpreter.set(p.getName(), value);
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
		String error = null;
		try {
			for (Port p : processor.getOutputPorts()) {
				Object v = interpreter.get(p.getName());
				if (v == null) {
					if (error == null)
						error = "output variable \"" + p.getName() + "\" was not set";
				} else if (v instanceof List)
					produced.put((OutputPort) p, new DataArray((List<?>) v));
				else
					produced.put((OutputPort) p, new DataItem(v, (int[]) null));
			}
			for (Port p : processor.getInputPorts())
				interpreter.unset(p.getName());
			for (Port p : processor.getOutputPorts())
				interpreter.unset(p.getName());
		} catch (EvalError e) {
			if (error == null)
				error = e.getMessage();
		}
		if (error != null && log != null)
			log.print(3, "processor " + processor.getName() + ": " + error);
		return error;
	}
}
