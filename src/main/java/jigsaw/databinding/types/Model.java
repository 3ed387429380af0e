package jigsaw.databinding.types;

/** Java enumeration for schema type <code>model</code>
 * <br>Union value for possible literals of type <code>modelByOrder</code>
 */
public enum Model {
	/**
	 * Constants mirror the Content MODEL_ literals.
	 */
	DIRECTORY, EXPAND, REGULAR, REPLACE;
}
