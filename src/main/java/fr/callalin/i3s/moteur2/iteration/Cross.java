/*
 * Combines two operands' combination lists into their cross product, the step
 * Operator.combinations folds over its operands in order, so n operands yield the product of their
 * sizes.
 */
package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.processor.InputPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cross product: every combination of the operands' data; the indices are concatenated.
 */
public class Cross extends Operator {

	public String getName() {
		return "cross";
	}

	protected List<Combination> combine(List<Combination> a, List<Combination> b) {
		List<Combination> res = new ArrayList<Combination>();
		for (Combination x : a)
			for (Combination y : b) {
				// Indices are x's followed by y's: x = [0] and y = [2] give [0, 2], and lists of 2
				// and 3 combinations give 6 results.
				int[] idx = new int[x.indices.length + y.indices.length];
				System.arraycopy(x.indices, 0, idx, 0, x.indices.length);
				System.arraycopy(y.indices, 0, idx, x.indices.length, y.indices.length);
				HashMap<InputPort, Data> m = new HashMap<InputPort, Data>(x.data);
				// A port present in both maps keeps y's datum.
				m.putAll(y.data);
				res.add(new Combination(idx, m));
			}
		return res;
	}
}
