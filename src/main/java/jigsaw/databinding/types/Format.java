package jigsaw.databinding.types;

/** Java enumeration for schema type <code>format</code>
 * <br>Union value for possible literals of type <code>formatByOrder</code>
 */
public enum Format {
	/**
	 * Archive formats the schema accepts.
	 */
	TAR, ZIP;
}
