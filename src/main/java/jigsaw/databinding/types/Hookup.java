package jigsaw.databinding.types;

/** Java enumeration for schema type <code>hookup</code>
 * <br>Union value for possible literals of type <code>hookupByOrder</code>
 */
public enum Hookup {
	/**
	 * Only INPUT arguments are counted by getInLength.
	 */
	CONSTANT, INPUT, OUTPUT;
}
