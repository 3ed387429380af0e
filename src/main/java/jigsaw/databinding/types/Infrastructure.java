package jigsaw.databinding.types;

/** Java enumeration for schema type <code>infrastructure</code>
 * <br>Union value for possible literals of type <code>infrastructureByOrder</code>
 */
public enum Infrastructure {
	/**
	 * Only EGEE, G5K, PBS and SINGLE are produced by getInfrastructureType; OTHER has no mapping
	 * there.
	 */
	EGEE, G5K, OTHER, PBS, SINGLE;
}
