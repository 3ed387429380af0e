package fr.callalin.i3s.moteur2.gui;

/**
 * A cost to minimise over a vector of variables (bandwidths and cost rates).
 */
public interface OptimizationFunction {
    /**
     * Returns the cost for vars. The order of the variables is set by the caller.
     */
    double getValue(double[] vars);
}
