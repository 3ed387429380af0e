package jigsaw.databinding.types;

/** Java enumeration for schema type <code>mapper</code>
 * <br>Union value for possible literals of type <code>mapperByOrder</code>
 */
public enum Mapper {
	/**
	 * Constants mirror the Argument MAPPER_ literals.
	 */
	ARCHIVE, CONSOLE, FILESYSTEM, REGEXP;
}
