package fr.callalin.i3s.moteur2.data;

import java.util.Arrays;

/**
 * A datum flowing in a workflow: an item or an array, placed by its indices (one per array
 * level; none for a scalar).
 */
public abstract class Data {
	protected int[] indices;

	public abstract boolean isArray();

	public int[] getIndices() {
		// Null indices read as none, i.e. a scalar or a top-level array.
		return indices == null ? new int[0] : indices;
	}

	public abstract int getMaxDepth();

	public boolean isEndOfArray() {
		return false;
	}

	public boolean isVoid() {
		return false;
	}

	/**
	 * A multi-line description of the datum with its indices, each line starting with indent.
	 */
	public abstract String toLongString(String indent);

	protected String indicesString() {
		return Arrays.toString(getIndices());
	}

	/** The indices followed by one more, i. */
	public static int[] append(int[] indices, int i) {
		// Returns a copy and leaves the argument unchanged, e.g. append([2, 0], 5) gives [2, 0,
		// 5].
		int[] res = Arrays.copyOf(indices, indices.length + 1);
		res[indices.length] = i;
		return res;
	}
}
