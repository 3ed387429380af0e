package jigsaw.core.mapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import jigsaw.exception.JigsawException;

import jregex.Matcher;
import jregex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Mapper that interprets a (scalar or vectorial) output based on the regular expression
 * 
 * 
 */
public class RegularExpressionMapper implements Mapper {
    private List<URI> results;

    public RegularExpressionMapper(List<URI> results) {
        this.results = results;
    }

    /**
    * Initialize a Mapper that takes the scalar or vectorial values based on their dimensions and a regular expression is used to parse values from the stdout
    * 
    * @param dimension
    *            An integer initialized to a value 0 or any value greater or less than 0
    * @param content
    *            A regular expression passed in as a string
    * @return A scalar or vectorial value that takes part in the data stream
    * 
    * @throws JigsawException
    *            Signifies any side effect while parsing
    */
    @Override
    public Object parse(int dimension, Object content) throws JigsawException {
        Object result = null;

        Pattern pattern = null;

        // The type check comes first so a non-String content fails before any pattern is compiled.
        if (content instanceof String) {
            String regexp = (String) content;
            try {
                pattern = new Pattern(regexp);
            } catch (PatternSyntaxException ex) {
                throw new JigsawException(ex.getMessage(), ex);
            }

            if (dimension == 0) {
                URI scalar;
                for (Object _scalar : this.results) {
                    scalar = (URI) _scalar;
                    String name = FilenameUtils.getName(scalar.toString());

                    Matcher matcher = pattern.matcher(name);
                    // matches() requires the whole file name to fit the pattern, not just a
                    // substring.
                    if (matcher.matches()) {
                        // For a scalar only the first match in result order is kept; no match
                        // leaves null.
                        result = scalar;
                        break;
                    }
                }
            } else {
                List<URI> array = new ArrayList<URI>();
                URI uri;
                for (Object _scalar : this.results) {
                    uri = (URI) _scalar;
                    String name = FilenameUtils.getName(uri.toString());

                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        array.add(uri);
                    }
                }

                // A vector result is always an array, empty when nothing matches.
                result = array.toArray(new URI[0]);
            }
        } else {
            throw new JigsawException("Invalid content for matching a pattern, expecting a String");
        }

        return result;
    }
}
