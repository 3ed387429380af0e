package jigsaw.core.mapper;

import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;

/**
 * Meta mapper that resolves URI arguments through a file system or regular expression mapper
 * 
 *
 */
public class UriMetaMapper extends MetaMapper {
	public UriMetaMapper(jigsaw.databinding.types.Mapper mapper, Type type) {
		super(mapper, type);
	}

	/**
	 * Initialize an argument that can be subject to name resolution based on the Mapper type
	 * 
	 * @param dimension
	 *            An integer initialized to a value <strong>0</strong> or any value greater or less than <strong>0</strong>
	 * @param content
	 *            The argument value to be name resolved
     *
	 * @return An execution result of one type, a set of homogenous scalar values or array
	 * @throws JigsawException
	 *            Signifies any issues raised during the parsing of the data types
	 */
	@Override
	public Object parse(int dimension, Object content) throws JigsawException {
		Object filterResult = null;
		Mapper mapper = null;

		// FILESYSTEM and REGEXP resolve names against the results list; other mappers fall back to
		// console parsing.
		switch (this._mapper) {
			case FILESYSTEM:
				// The results list must be set beforehand or the mapper iterates a null list.
				mapper = new FileSystemMapper(this.results);
				break;

			case REGEXP:
				mapper = new RegularExpressionMapper(this.results);
				break;

			default:
				return super.parse(dimension, content);
		}

		try {
			filterResult = mapper.parse(dimension, content);
		} catch (JigsawException ex) {
			throw new JigsawException(ex.getMessage(), ex);
		}

		return filterResult;
	}
}
