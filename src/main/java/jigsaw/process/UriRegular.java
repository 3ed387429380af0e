/*
 * Converts the value of a regular URI argument into sources and parameters. The value is formatted
 * with the argument's nesting rules, split at whitespace, and each piece is parsed as a URI and
 * added as a regular-file source; the command line then receives only the file names, after or
 * joined to the option.
 */
package jigsaw.process;

import java.net.URI;

import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Nesting;
import jigsaw.util.io.FileType;

import org.apache.commons.io.FilenameUtils;

public class UriRegular extends UriArgumentProcessor {

    public UriRegular(Argument argument) {
        super(argument);
    }

    @Override
    public ApplicationContainer convert(Object parameter){
        ApplicationContainer container = new ApplicationContainer();
        
        Nesting nesting = argument.getNesting();
                        
        ArrayParser parser = new ArrayParser(nesting.getSeparator(), nesting.getBeginCollection(), nesting.getEndCollection());
        
        String _parameter = parser.toString(parameter);
        
        // ArrayParser collapses whitespace runs to one space, so the pieces split here are the
        // formatted elements.
        String[] parameters = _parameter.split("\\s");
        
        // Sources are added even for implicit arguments, which contribute no parameters.
        for (String __parameter : parameters) {
            URI source = objectToUri(__parameter);        
            container.addSource(source, FileType.REGULAR);
        }
                
        if(!argument.isImplicit())
        {
            String option = argument.getOption();            
            
            // With a space, option "-i" and value "file:/d/a.txt file:/d/b.txt" give parameters
            // "-i", "a.txt", "b.txt"; an empty option is skipped.
            if(argument.isSpace())
            {
                if(!option.isEmpty()){ container.addParameter(option); }
                
                for (String __parameter : parameters) {
                    URI source = objectToUri(__parameter);
                    String _source = FilenameUtils.getName(source.getPath());
                    
                    container.addParameter(_source);
                }
                                
            }
            else
            {
                // Without a space, the names are concatenated with nothing between them and joined
                // to the trimmed option: "-i" with the same value gives "-ia.txtb.txt".
                StringBuilder __source = new StringBuilder();
                
                for (String __parameter : parameters) {                    
                    URI source = objectToUri(__parameter);
                    String _source = FilenameUtils.getName(source.getPath());
                    
                    __source.append(_source);                    
                }
                
                container.addParameter(option.trim() + __source.toString());
            }
                
        }
                
        return container;
    }
}
