package jigsaw.core.mapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;

/**
 * Template class that process the data type
 * 
 *
 */
public class MetaMapper {

    protected Type type;
    protected jigsaw.databinding.types.Mapper _mapper;
    protected File output;
    protected List<URI> results;

    public MetaMapper(jigsaw.databinding.types.Mapper _mapper, Type type) {
        this.type = type;
        this._mapper = _mapper;
    }

    /**
     * Sets the file holding the console output
     *
     * @param stdout
     *            A physical location in the directory structure
     */
    public void setOutput(File stdout) {
        this.output = stdout;
    }

    /**
     * Set the data results that is associated with the URIs
     *
     * @param results
     *            Collection of URIs that contains the physical data locations
     */
    public void setResults(List<URI> results) {
        this.results = results;
    }

    /**
     * Tells to take the scalar or vectorial values based on the types
     *
     * @param dimension
     *            The given dimension of the argument
     * @param content
     *            Any type encountered in the data flow, either raw data, filepaths or variables
     * @return An execution result of one type, a set of homogenous scalar values or array
     * @throws JigsawException
     *            Signifies any issues raised during the parsing of the data types
     */
    public Object parse(int dimension, Object content) throws JigsawException {
        Object filterResult = null;

        switch (this._mapper) {
            case ARCHIVE:
                throw new JigsawException("Not implemented yet!");

            default:
                List<String> consoleOutput = null;

                try {
                    consoleOutput = getContentAsList(this.output);
                } catch (JigsawException ex) {
                    throw new JigsawException(ex.getMessage(), ex);
                }

                String argumentType = this.type.toString();
                ConsoleMapper mapper = new ConsoleMapper(argumentType);

                // Only the first console line is parsed; later lines are ignored.
                if (!consoleOutput.isEmpty()) {
                    try {
                        // remove(0) only changes the local list read from the file, not the file
                        // itself.
                        filterResult = mapper.parse(dimension, consoleOutput.remove(0));
                    } catch (JigsawException ex) {
                        throw new JigsawException(ex.getMessage(), ex);
                    }
                } else {
                    throw new JigsawException("The result cannot be interpreted because console output is empty");
                }

                break;
        }

        return filterResult;
    }

    /**
     * Converts the results of the console message onto a collection of lines of text
     *
     * @param file
     *            The File that has containa raw data
     * @return A collection of lines spanned on the console
     *
     * @throws JigsawException
     *            Signifies any issue while reading the raw data from local directory
     */
    static List<String> getContentAsList(File file) throws JigsawException {
        List<String> list = new ArrayList<String>();

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException ex) {
            throw new JigsawException("The file is not available or cannot be read", ex);
        }

        // The reader is closed once reading ends, on every path.
        LineNumberReader lineNumberReader = new LineNumberReader(fileReader);

        String line = null;
        try {
            while ((line = lineNumberReader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException ex) {
            throw new JigsawException("The content of the file cannot be proccessed", ex);
        } finally {
            try {
                lineNumberReader.close();
            } catch (IOException ex) {
                // nothing more can be done with the reader here
            }
        }

        return list;
    }
}
