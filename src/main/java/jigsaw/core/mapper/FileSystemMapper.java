package jigsaw.core.mapper;

import java.net.URI;
import java.util.List;

import jigsaw.exception.JigsawException;
import jigsaw.information.JigsawInformant;

import org.apache.commons.io.FilenameUtils;

/**
 * Mapper that interprets handles filepaths and binds them as a vectorial structure
 *
 */
public class FileSystemMapper implements Mapper {
    private List<URI> results;

    public FileSystemMapper(List<URI> results) {
        this.results = results;
    }

    /**
     * Initialize a Mapper that takes the scalar or vectorial values based on their dimensions and a file directory
     *
     * @param dimension
     *             An integer initialized to a value <strong>0</strong> or any value greater or less than <strong>0</strong>
     * @param content
     *             A String that contains filename of the stdout binding
     * @return A scalar or vectorial value that takes part in the data stream
     *
     * @throws JigsawException
     *             Signifies any side effect while parsing
     */
    @Override
    public Object parse(int dimension, Object content) throws JigsawException {
        Object result = null;

        String filter = (String) content;
        if (dimension == 0) {
            for (URI _result : this.results) {
                String name = FilenameUtils.getName(_result.toString());
                if (JigsawInformant.includesPathInMapping()) {
                    // With path mapping on, a logical file name is cut down to its last segment so
                    // it can be compared with result file names.
                    if (filter.toLowerCase().contains("lfn://")) {
                        filter = FilenameUtils.getName(filter);
                    }
                }

                // The first result whose file name equals the filter exactly wins; the comparison
                // is case-sensitive.
                if (name.equals(filter)) {
                    result = _result;
                    break;
                }
            }

            // No match is an error rather than a null result.
            if (result == null) {
                throw new JigsawException("Expected result '" + filter + "' not available");
            }
        } else {
            throw new JigsawException("Not supported yet!");
        }

        return result;
    }
}
