package jigsaw.databinding.types;

/** Java enumeration for schema type <code>type</code>
 * <br>Union value for possible literals of type <code>typeByOrder</code>
 */
public enum Type {
	/**
	 * Each constant maps to a boxed Java type in GeneratorInformant.toJavaType.
	 */
	BOOLEAN, DOUBLE, INTEGER, STRING, URI;
}
