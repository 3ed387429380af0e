package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.processor.InputPort;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An iteration strategy: how the data received on input ports (and by nested operators) are
 * combined into the data lines a processor is invoked on.
 */
public abstract class Operator {

	/** One combination: its indices and the datum of each port. */
	public static class Combination {
		/**
		 * The array is stored as given. Dot passes one combination's array to another, so it must
		 * not be modified in place.
		 */
		public final int[] indices;
		public final HashMap<InputPort, Data> data;

		public Combination(int[] indices, HashMap<InputPort, Data> data) {
			this.indices = indices;
			this.data = data;
		}
	}

	/** InputPorts and Operators, in order. */
	protected Vector<Object> operands = new Vector<Object>();

	public void add(InputPort port) {
		operands.add(port);
	}

	public void add(Operator op) {
		operands.add(op);
	}

	/** Removes the port from this operator and its nested operators. */
	public void remove(InputPort port) {
		// Vector.remove(Object) drops only the first occurrence. Nested operators are then
		// searched as well.
		operands.remove(port);
		for (Object o : operands)
			if (o instanceof Operator)
				((Operator) o).remove(port);
	}

	/** The ports of this operator and its nested operators, in order. */
	public Vector<InputPort> getPorts() {
		Vector<InputPort> ports = new Vector<InputPort>();
		for (Object o : operands)
			if (o instanceof Operator)
				ports.addAll(((Operator) o).getPorts());
			else
				ports.add((InputPort) o);
		return ports;
	}

	/** The tag of the operator in workflow files. */
	public abstract String getName();

	/** Combines the combinations of two operands. */
	protected abstract List<Combination> combine(List<Combination> a, List<Combination> b);

	/**
	 * All the combinations of the units received so far (data keyed by their indices).
	 */
	public List<Combination> combinations(Map<InputPort, List<Data>> units) {
		// Null means no operand has been seen yet. The first operand's combinations are taken as
		// they are, and each later operand is combined into the running result, left to right.
		List<Combination> result = null;
		for (Object o : operands) {
			List<Combination> c;
			if (o instanceof Operator)
				c = ((Operator) o).combinations(units);
			else {
				c = new ArrayList<Combination>();
				List<Data> l = units.get(o);
				// A port with no units yields no combinations. Cross or Dot then yields an empty
				// result for the whole operator.
				if (l != null)
					for (Data d : l) {
						HashMap<InputPort, Data> m = new HashMap<InputPort, Data>();
						m.put((InputPort) o, d);
						c.add(new Combination(d.getIndices(), m));
					}
			}
			result = result == null ? c : combine(result, c);
		}
		// An operator without operands gives an empty list rather than null.
		return result == null ? new ArrayList<Combination>() : result;
	}

	/** A copy of this operator on other ports (a port missing from the map is left out). */
	public Operator copy(Map<InputPort, InputPort> ports) {
		// Only Dot is kept as Dot. Every other subclass is copied as a Cross.
		Operator op = this instanceof Dot ? new Dot() : new Cross();
		for (Object o : operands)
			if (o instanceof Operator)
				op.add(((Operator) o).copy(ports));
			else if (ports.get(o) != null)
				op.add(ports.get(o));
		return op;
	}

	public void write(Writer writer, String indent) throws IOException {
		// Nested operators are written two spaces deeper than their parent.
		writer.write(indent + "<" + getName() + ">\n");
		for (Object o : operands)
			if (o instanceof Operator)
				((Operator) o).write(writer, indent + "  ");
			else
				writer.write(indent + "  <port name=\"" + ((InputPort) o).getName() + "\" />\n");
		writer.write(indent + "</" + getName() + ">\n");
	}
}
