package jigsaw.databinding.types;

/** Java enumeration for schema type <code>category</code>
 * <br>Union value for possible literals of type <code>categoryByOrder</code>
 */
public enum Category {
	/**
	 * Constants mirror the Variable CATEGORY_ literals.
	 */
	INFRASTRUCTURE, JIGSAW, SYSTEM;
}
