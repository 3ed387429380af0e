package jigsaw.core.mapper;

import jigsaw.exception.JigsawException;

/**
 * Generic Mapper that interprets associate the values collected from the data files from an operation
 * 
 *
 */
public interface Mapper {
	/**
	 * Initialize a Mapper that takes the scalar or vectorial values based on their dimensions
	 * 
	 * @param dimension
	 *             An integer initialized to a value <strong>0</strong> or any value greater or less than <strong>0</strong>
	 * @param content
	 *             A String that contains filename of the stdout binding
	 * 
	 * @return A scalar or vectorial value that takes part in the data stream
	 * @throws JigsawException
	 *             Signifies any issue while initializing a mapper
	 */
	Object parse(int dimension, Object content) throws JigsawException;
}
