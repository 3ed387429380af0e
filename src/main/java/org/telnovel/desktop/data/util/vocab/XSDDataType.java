package org.telnovel.desktop.data.util.vocab;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML Schema simple type for port and dependency data. It is recognised by its URI, its name
 * (any case) or one of its other names, such as the Java type names "Integer" or "URI".
 */
public class XSDDataType implements Comparable<XSDDataType>
{
	/**
	 * A type URI is XSD plus the name, for example XSD + "int".
	 */
	public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * The catch-all type. It is also first in SIMPLE_TYPES.
	 */
	public static final XSDDataType XSDAnySimpleType = new XSDDataType("anySimpleType");

	/**
	 * getSimpleTypes returns the types in this order. Names and aliases are matched ignoring case,
	 * so "Integer" matches integer and not int, and "Long" matches long.
	 */
	private static final XSDDataType[] SIMPLE_TYPES = {
			XSDAnySimpleType,
			new XSDDataType("string", "char", "character"),
			new XSDDataType("boolean"),
			new XSDDataType("decimal", "BigDecimal"),
			new XSDDataType("integer", "BigInteger"),
			new XSDDataType("int"),
			new XSDDataType("long"),
			new XSDDataType("short"),
			new XSDDataType("byte"),
			new XSDDataType("float"),
			new XSDDataType("double"),
			new XSDDataType("dateTime", "Date"),
			new XSDDataType("date"),
			new XSDDataType("time"),
			new XSDDataType("duration"),
			new XSDDataType("anyURI", "URI", "URL", "File"),
			new XSDDataType("base64Binary"),
			new XSDDataType("hexBinary"),
			new XSDDataType("QName"),
			new XSDDataType("token"),
			new XSDDataType("ID"),
			new XSDDataType("IDREF"),
			new XSDDataType("IDREFS") };

	private String name;
	private String[] aliases;

	/**
	 * Private, so the only instances are the constants of this class. The aliases array is kept as
	 * given.
	 */
	private XSDDataType(String name, String... aliases)
	{
		this.name = name;
		this.aliases = aliases;
	}

	/**
	 * A new list each call, in declaration order.
	 */
	public static List<XSDDataType> getSimpleTypes()
	{
		// A fresh list, so callers may sort or change it without touching SIMPLE_TYPES.
		List<XSDDataType> types = new ArrayList<XSDDataType>();
		for (XSDDataType t : SIMPLE_TYPES)
		{
			types.add(t);
		}
		return types;
	}

	public boolean isDataType(String type)
	{
		if (type == null) return false;
		// The URI must match exactly, case included, while the name and aliases ignore case. For
		// example, "INT" matches int. Null never matches.
		if (type.equals(getURI()) || type.equalsIgnoreCase(name)) return true;
		for (String alias : aliases)
		{
			if (type.equalsIgnoreCase(alias)) return true;
		}
		return false;
	}

	public String getURI()
	{
		return XSD + name;
	}

	@Override
	public int compareTo(XSDDataType other)
	{
		// Sorted by name in case-sensitive String order, so upper-case names such as "ID" and
		// "QName" come before lower-case ones.
		return toString().compareTo(other.toString());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
