package fr.callalin.i3s.moteur2.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An array of data (items or arrays). Its depth is the number of array levels it holds.
 */
public class DataArray extends Data {
	private DataArray parent;
	private ArrayList<Data> elements = new ArrayList<Data>();
	private int depth;

	public DataArray(DataArray parent, int[] indices, int depth) {
		this.parent = parent;
		this.indices = indices;
		this.depth = depth;
	}

	/**
	 * An array of the values of the list; nested lists become nested arrays.
	 */
	public DataArray(List<?> list) {
		this(null, null, list);
	}

	private DataArray(DataArray parent, int[] indices, List<?> list) {
		this(parent, indices, 1);
		for (Object o : list) {
			// Top-level elements get [i]; nested ones get the parent's indices plus their
			// position. In [[a, b]], b has [0, 1].
			int[] idx = indices == null ? new int[] { elements.size() } : append(indices, elements.size());
			add(o instanceof List ? new DataArray(this, idx, (List<?>) o) : new DataItem(o, idx));
		}
		// Depth is set after the elements are built: one more than the deepest sub-array. [[a],
		// [b, [c]]] has depth 3.
		for (Data d : elements)
			if (d.isArray())
				depth = Math.max(depth, ((DataArray) d).depth + 1);
	}

	public DataArray getParent() {
		return parent;
	}

	public int size() {
		return elements.size();
	}

	public Data get(int i) {
		return elements.get(i);
	}

	public void add(Data d) {
		elements.add(d);
	}

	/**
	 * Puts d at position i, growing the array with nulls as needed.
	 */
	public void set(int i, Data d) {
		// Gaps hold null and count in size(). flatten skips them, toArrayList keeps them as null,
		// toLongString shows them as missing.
		while (elements.size() <= i)
			elements.add(null);
		elements.set(i, d);
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isArray() {
		return true;
	}

	public int getMaxDepth() {
		return depth;
	}

	/**
	 * All the items of this array and its sub-arrays, in order, as one array of depth 1.
	 */
	public DataArray flatten() {
		// The flat array keeps this array's indices, while its items keep their own deeper ones.
		DataArray flat = new DataArray(null, getIndices(), 1);
		for (Data d : elements) {
			if (d == null)
				continue;
			if (d.isArray())
				for (Data e : ((DataArray) d).flatten().elements)
					flat.add(e);
			else
				flat.add(d);
		}
		return flat;
	}

	/**
	 * The values as a list, sub-arrays as nested lists.
	 */
	public ArrayList<Object> toArrayList() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (Data d : elements) {
			if (d == null)
				list.add(null);
			else if (d.isArray())
				list.add(((DataArray) d).toArrayList());
			else
				list.add(((DataItem) d).getValue());
		}
		return list;
	}

	/**
	 * Fills the array with n generated values per level, down to its depth: "v_0", "v_1"... for a
	 * prefix "v" and depth 1.
	 */
	public void populate(String prefix, int n) {
		for (int i = 0; i < n; i++) {
			int[] idx = append(getIndices(), i);
			// Adds to any existing elements. With prefix "v", n 2 and depth 2 the values are
			// v_0_0, v_0_1, v_1_0, v_1_1.
			if (depth > 1) {
				DataArray sub = new DataArray(this, idx, depth - 1);
				sub.populate(prefix + "_" + i, n);
				add(sub);
			} else
				add(new DataItem(prefix + "_" + i, idx));
		}
	}

	public String toLongString(String indent) {
		StringBuilder s = new StringBuilder(indent + indicesString() + " array of " + size() + ":");
		for (Data d : elements)
			s.append("\n").append(d == null ? indent + "  <missing>" : d.toLongString(indent + "  "));
		return s.toString();
	}

	public String toString() {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0)
				s.append(", ");
			s.append(elements.get(i));
		}
		return s.append("]").toString();
	}
}
