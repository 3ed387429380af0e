package jigsaw.databinding.types;

/** Java enumeration for schema type <code>job</code>
 * <br>Union value for possible literals of type <code>jobByOrder</code>
 */
public enum Job {
	/**
	 * Constants mirror the Profile JOB_ literals.
	 */
	MPI_LAM, MPI_MPICH, MPI_MPICH2, NORMAL;
}
