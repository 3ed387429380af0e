/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: the type of a
 * port, a simple type or a collection of another type.
 */
package org.telnovel.fgi.iwir;

public final class DataType {

	public static final DataType STRING = new DataType("string");
	public static final DataType FILE = new DataType("file");
	public static final DataType INTEGER = new DataType("integer");
	public static final DataType DOUBLE = new DataType("double");

	private final String name;

	private DataType(String name) {
		this.name = name;
	}

	/** The type of a collection whose items have the given type. */
	public static DataType collection(DataType items) {
		return new DataType("collection/" + items.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
