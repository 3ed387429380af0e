package fr.callalin.i3s.moteur2.common;

/**
 * ExecutionMode goes to the server by name(), so renaming a constant changes what is sent.
 */
public class Constants {
	/** REAL runs the processors, SIMULATION simulates their durations, GENERATION generates data. */
	public enum ExecutionMode { REAL, SIMULATION, GENERATION }

	/** Where Gasw processors run their jobs. */
	public enum GridExecMode { GLITE, LOCAL, DIRAC }
}
