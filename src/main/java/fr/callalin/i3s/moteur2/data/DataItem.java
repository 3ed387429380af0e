package fr.callalin.i3s.moteur2.data;

import java.util.HashMap;

/**
 * A single datum. Besides values, an item can be void (no value at these indices) or mark the end
 * of an array: its last index is then the size of the array its other indices name, and
 * getMaxDepth the depth of that array.
 */
public class DataItem extends Data {
	private Object value;
	private HashMap<String, String> tags;
	private boolean endOfArray = false;
	private boolean isvoid = false;
	/**
	 * Stays 0 except for end-of-array marks.
	 */
	private int maxDepth = 0;

	public DataItem(Object value, int[] indices) {
		this(value, indices, null);
	}

	public DataItem(Object value, int[] indices, HashMap<String, String> tags) {
		this.value = value;
		this.indices = indices;
		this.tags = tags;
	}

	public DataItem(Object value, int index) {
		this(value, new int[] { index });
	}

	/** A void item. */
	public DataItem(int[] indices) {
		this(null, indices);
		// The value is null, so only isVoid tells a void item from a null value.
		isvoid = true;
	}

	/** The end of an array. */
	public DataItem(int[] indices, int maxDepth) {
		this(indices, maxDepth, null);
	}

	/** The end of an array, with tags. */
	public DataItem(int[] indices, int maxDepth, HashMap<String, String> tags) {
		this(null, indices, tags);
		// The value is null. With indices [1, 3] the mark says array [1] holds 3 elements.
		endOfArray = true;
		this.maxDepth = maxDepth;
	}

	public Object getValue() {
		return value;
	}

	public HashMap<String, String> getTags() {
		return tags;
	}

	public boolean isArray() {
		return false;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public boolean isEndOfArray() {
		return endOfArray;
	}

	public boolean isVoid() {
		return isvoid;
	}

	public String toLongString(String indent) {
		if (endOfArray)
			return indent + indicesString() + " end of array (depth " + maxDepth + ")";
		return indent + indicesString() + " " + this;
	}

	public String toString() {
		// End of array is tested before void.
		if (endOfArray)
			return "<end of array>";
		if (isvoid)
			return "<void>";
		return String.valueOf(value);
	}
}
