/*
 * Pairs the combinations of two operands whose index arrays are equal and merges their port data,
 * the step Operator.combinations folds over its operands.
 */
package fr.callalin.i3s.moteur2.iteration;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.processor.InputPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Dot product: the operands' data of the same indices are paired.
 */
public class Dot extends Operator {

	public String getName() {
		return "dot";
	}

	protected List<Combination> combine(List<Combination> a, List<Combination> b) {
		List<Combination> res = new ArrayList<Combination>();
		for (Combination x : a)
			for (Combination y : b)
				if (Arrays.equals(x.indices, y.indices)) {
					HashMap<InputPort, Data> m = new HashMap<InputPort, Data>(x.data);
					m.putAll(y.data);
					res.add(new Combination(x.indices, m));
				}
		return res;
	}
}
