/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a port through
 * which a task receives data.
 */
package org.telnovel.fgi.iwir;

public class InputPort extends AbstractPort {

	public InputPort(String name, DataType type) {
		super(name, type);
	}
}
