/*
 * Maps the port value classes String, Integer, Double and URI to and from their short names, and
 * decides which value class may feed which.
 */
package fr.callalin.i3s.moteur2.processor;

import java.net.URI;

public class Type {
	public static String getString(Class type) {
		if (type==String.class) return "String";
		if (type==Integer.class) return "Integer";
		if (type==Double.class) return "Double";
		if (type==URI.class) return "URI";
		return null;
	}
	public static Class getType(String name) {
		if (name.equals("String")) return String.class;
		if (name.equals("Integer")) return Integer.class;
		if (name.equals("Double")) return Double.class;
		// Both "URI" and "Uri" are read back as URI, while getString only ever writes "URI".
		if (name.equals("URI") || name.equals("Uri")) return URI.class;
		return null;
	}
	/**
	 * Any class may flow into a String port, and Integer widens to Double; Double to Integer, for
	 * example, is rejected.
	 */
	public static boolean isCompatible(Class sourcetype, Class desttype) {
		return sourcetype==desttype
			 || desttype==String.class
			 || ((sourcetype==Integer.class) && (desttype==Double.class));
	}
}
