/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a port through
 * which a task hands on its results.
 */
package org.telnovel.fgi.iwir;

public class OutputPort extends AbstractPort {

	public OutputPort(String name, DataType type) {
		super(name, type);
	}
}
