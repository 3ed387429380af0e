package fr.callalin.i3s.moteur2.data;

import fr.callalin.i3s.moteur2.processor.InputPort;

import java.util.HashMap;

/**
 * The data of one invocation of a processor: one datum per input port, and the indices the
 * iteration strategy gives to the invocation and its results.
 */
public class DataLine {
	private int[] indices;
	private int maxDepth;
	private HashMap<InputPort, Data> data = new HashMap<InputPort, Data>();

	public DataLine(int[] indices, int maxDepth) {
		this.indices = indices;
		this.maxDepth = maxDepth;
	}

	public Data get(InputPort port) {
		return data.get(port);
	}

	public void put(InputPort port, Data d) {
		data.put(port, d);
	}

	public int[] getIndices() {
		return indices;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * A single port holding an end-of-array mark makes the whole line one. A line with no data is
	 * neither.
	 */
	public boolean isEndOfArray() {
		for (Data d : data.values())
			if (d.isEndOfArray())
				return true;
		return false;
	}

	public boolean isVoid() {
		for (Data d : data.values())
			if (d.isVoid())
				return true;
		return false;
	}
}
