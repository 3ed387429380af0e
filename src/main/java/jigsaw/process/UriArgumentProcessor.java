/*
 * Converts URI arguments into ApplicationContainers by their content model. With an input value,
 * the URIs become sources and only their file names become command-line parameters. Without a
 * value, file names are generated, or taken from the content's matter, and registered as sinks.
 * The expand and replace models derive extra names by attaching each configured extension. The
 * regular input case is handed to UriRegular.
 */
package jigsaw.process;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Content;
import jigsaw.databinding.types.Nesting;
import jigsaw.information.BundleInformant;
import jigsaw.information.JigsawInformant;
import jigsaw.information.SystemInformant;
import jigsaw.util.io.FileType;

import org.apache.commons.io.FilenameUtils;

/** 
 * Converts URI arguments into application parameters, sources and sinks
 * according to the model of their content (regular, directory, expand or
 * replace).
 */
public class UriArgumentProcessor extends ArgumentProcessor {
    // jigsaw properties
    private static final String csvSeparator = BundleInformant.getCvsSeparator();
    /**
     * Joined before an extension, so "sample" and "fa" give "sample.fa".
     */
    private static final String DOT = ".";
    
    public UriArgumentProcessor(Argument argument){ super(argument); }
    
    @Override
    public ApplicationContainer convert(Object parameter){                
        ApplicationContainer container = null;
                                
        Content content = argument.getContent();        
                        
        // A model outside the four cases leaves the container null, so callers get null back.
        switch(content.getModel())
        {
            case REGULAR:
                container = new UriRegular(argument).convert(parameter);
            break;
                
            case DIRECTORY:
                container = convertFromDirectoryURI(parameter);
            break;
            
            case EXPAND:
                container = convertFromExpandURI(parameter);
            break;
                
            case REPLACE:
                container = convertFromReplaceURI(parameter);
            break;
            
            default:
            break;
        }
        
        return container;
    }
    
    @Override
    public ApplicationContainer convert(){                
        ApplicationContainer container = null;
                                
        Content content = argument.getContent();        
                        
        // As in convert(Object), an unknown model returns null rather than an empty container.
        switch(content.getModel())
        {
            case REGULAR:
                container = convertFromRegularURI();
            break;
                
            case DIRECTORY:
                container = convertFromDirectoryURI();
            break;
            
            case EXPAND:                
                container = convertFromExpandURI();
            break;
                
            case REPLACE:
                container = convertFromReplaceURI();
            break;
            
            default:
            break;
        }
        
        return container;
        
    }
    
    /**
     * Each whitespace-separated piece of the formatted value is a source; parameters carry only
     * file names, so "file:/d/a.txt file:/d/b.txt" with option "-i" and a space gives "-i",
     * "a.txt", "b.txt", and without a space "-ia.txtb.txt".
     */
    private ApplicationContainer convertFromRegularURI(Object parameter){
        
        ApplicationContainer container = new ApplicationContainer();
        
        Nesting nesting = argument.getNesting();
                        
        ArrayParser parser = new ArrayParser(nesting.getSeparator(), nesting.getBeginCollection(), nesting.getEndCollection());
        
        String _parameter = parser.toString(parameter);
        
        String[] parameters = _parameter.split("\\s");
        
        for (String __parameter : parameters) {
            URI source = objectToUri(__parameter);        
            container.addSource(source, FileType.REGULAR);
        }
                
        if(!argument.isImplicit())
        {
            String option = argument.getOption();            
            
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
    
    /**
     * The value may be a String or a URI; file:/data/inputs is added as a directory source and
     * passed as "inputs", after the option or joined to it.
     */
    private ApplicationContainer convertFromDirectoryURI(Object parameter){
        ApplicationContainer container = new ApplicationContainer();
        
        URI source = objectToUri(parameter);
        String _source = FilenameUtils.getName(source.getPath());
        
        container.addSource(source, FileType.DIRECTORY);
        
        String option = argument.getOption();
                        
        if(!argument.isImplicit())
        {            
            
            if(argument.isSpace())
            {
                if(!option.isEmpty()){ container.addParameter(option); }
                
                container.addParameter(_source);
                                
            }
            else
            {                
                container.addParameter(option.trim()+_source);
            }
                
        }
        
        return container;
    }
    
    private ApplicationContainer convertFromExpandURI(Object parameter){
        ApplicationContainer container = new ApplicationContainer();
                
        Content content = argument.getContent();
        
        // Without configured extensions nothing is added and an empty container is returned.
        boolean useExtensions = !content.getExtensions().isEmpty();
        
        if(useExtensions)
        {                      
            if(!argument.isImplicit() && !argument.getOption().isEmpty()){ container.addParameter(argument.getOption()); }
            
            URI uri = objectToUri(parameter);
            
            List<String> extensions = content.getExtensions();
            
            for (String extension : extensions) {
                // Each extension is attached to the whole URI text: file:/data/sample with [fa,
                // qual] gives sources sample.fa and sample.qual, and each name follows the option
                // as its own parameter.
                URI source = URI.create(uri.toString().concat( DOT.concat(extension) ));
                String _source = FilenameUtils.getName(source.getPath());
                                
                container.addSource(source, FileType.REGULAR);
                
                if(!argument.isImplicit()){ container.addParameter(_source); }
            }                        
        }
        
        return container;
    }
    
    private ApplicationContainer convertFromReplaceURI(Object parameter){
        ApplicationContainer container = new ApplicationContainer();
        
        Content content = argument.getContent();
        
        boolean useExtensions = !content.getExtensions().isEmpty();
        
        if(useExtensions)
        {                      
            
            URI uri = objectToUri(parameter);
            
            List<String> extensions = content.getExtensions();
            
            // With no extension on the given URI, only the derived siblings are sources; with one,
            // the URI itself is a source as well.
            String _extension = FilenameUtils.getExtension(uri.getPath());
            
            if(_extension.isEmpty())
            {
                for (String extension : extensions) {
                    URI source = URI.create(uri.toString().concat( DOT.concat(extension) ));                    
                    container.addSource(source, FileType.REGULAR);
                }
            }            
            else
            {
                container.addSource(uri, FileType.REGULAR);
                
                String path = uri.toString();
                // The dot is kept: "file:/data/s.fa" with extension "fa" gives base
                // "file:/data/s.", so extension "qual" yields "file:/data/s.qual".
                String sourceBase = path.substring(0, path.length()-_extension.length());
                
                for (String extension : extensions) {
                    URI source = URI.create(sourceBase.concat( extension ));                    
                    container.addSource(source, FileType.REGULAR);
                }
            }
            
            // Only the given file name is passed on; the derived siblings are sources but not
            // parameters.
            if(!argument.isImplicit())
            {
                
                if(!argument.getOption().isEmpty()){ container.addParameter(argument.getOption()); }
            
                String _source = FilenameUtils.getName(uri.getPath());                    
                container.addParameter(_source);
                
            }
                                
        }
        
        return container;
    }
    
    private ApplicationContainer convertFromRegularURI(){
        ApplicationContainer container = new ApplicationContainer();
        
        Nesting nesting = argument.getNesting();
        Content content = argument.getContent();        
        String option = argument.getOption();
                        
        // A dimension of 0 adds the default data extension to the generated id; a matter set in
        // the content replaces the generated name either way.
        String generatedMatter =  nesting.getDimension() == 0 ? SystemInformant.getUniqueID() + JigsawInformant.getDefaultDataExtension() : SystemInformant.getUniqueID();
        String parameter = content.getMatter().isEmpty() ? generatedMatter : content.getMatter();
        
        // The chosen name is registered as a sink before any parameter is added, so implicit
        // arguments still produce an output entry.
        container.addSink(argument, parameter);
        
        if(!argument.isImplicit())
        {
            if(argument.isSpace())
            {
                if(!option.isEmpty()){ container.addParameter(option); }
                
                container.addParameter(parameter);
            }
            else
            {
                container.addParameter(option.trim() + parameter.trim());
            }
                
        }
        
        return container;
    }
    
    private ApplicationContainer convertFromDirectoryURI(){
        ApplicationContainer container = new ApplicationContainer();
        
        Content content = argument.getContent();
        String option = argument.getOption();
        
        // Directory outputs get a bare unique id, with no extension even at dimension 0.
        String generatedMatter = SystemInformant.getUniqueID() ;
        String parameter = content.getMatter().isEmpty() ? generatedMatter : content.getMatter();
        
        container.addSink(argument, parameter);
                
        if(!argument.isImplicit())
        {
            if(argument.isSpace())
            {
                if(!option.isEmpty()){ container.addParameter(option); }
                
                container.addParameter(parameter);
                                
            }
            else
            {
                container.addParameter(option.trim()+parameter.trim());
            }
                
        }
                
        return container;
    }
    
    private ApplicationContainer convertFromExpandURI(){
        ApplicationContainer container = new ApplicationContainer();
        
        Content content = argument.getContent();
        
        String generatedMatter = SystemInformant.getUniqueID();
        // Every extension is attached to this one base, so matter "out" with [fa, qual] gives
        // "out.fa" and "out.qual", which become the sink list and, unless implicit, parameters
        // after the option.
        String argumentValue = content.getMatter().isEmpty() ? generatedMatter : content.getMatter();
        
        boolean useExtensions = !content.getExtensions().isEmpty();
        
        if(useExtensions)
        {
            
            if(!argument.isImplicit() && !argument.getOption().isEmpty()){ container.addParameter(argument.getOption()); }
            
            List<String> extensions = content.getExtensions();
            List<String> filterContents = new ArrayList<>();
            
            for (String extension : extensions) {
                String parameter = argumentValue.concat( DOT.concat(extension) );
                
                filterContents.add( parameter );                
                
                if(!argument.isImplicit()){ container.addParameter(parameter); }
            }
            
            // Without extensions no sink is registered and the container is returned empty.
            container.addSink(argument, filterContents);
        }
                        
        return container;
    }
    
    private ApplicationContainer convertFromReplaceURI(){
        ApplicationContainer container = new ApplicationContainer();
        
        Content content = argument.getContent();
        
        String generatedMatter = SystemInformant.getUniqueID();
        String parameter = content.getMatter().isEmpty() ? generatedMatter : content.getMatter();
        
        boolean useExtensions = !content.getExtensions().isEmpty();
        
        if(useExtensions)
        {
            List<String> extensions = content.getExtensions();
            // Traced: matter "result.txt" with [idx] gives ["result.txt", "result.idx"]; matter
            // "result" gives ["result.idx"].
            String parameterExtension = FilenameUtils.getExtension(parameter);
            // removeExtension keeps any directory part of the matter, so sibling names keep the path
            // that the original parameter has.
            String parameterFilename = FilenameUtils.removeExtension(parameter);
            
            List<String> filterContents = new ArrayList<>();
            
            if(parameterExtension.isEmpty())
            {
                for (String extension : extensions) {
                    String filename = parameter.concat( DOT.concat(extension) );
                    
                    filterContents.add( filename );                    
                }
            }
            else
            {
                filterContents.add( parameter );
                
                for (String extension : extensions) {
                    String filename = parameterFilename.concat( DOT.concat(extension) );
                    
                    filterContents.add( filename );                    
                }
            }
            
            container.addSink(argument, filterContents);
            
            // The single base name goes on the command line, while the sink list also holds the
            // derived names.
            if(!argument.isImplicit()){ 
                
                if(!argument.getOption().isEmpty()) container.addParameter(argument.getOption());
                
                container.addParameter(parameter); 
            }
            
        }
                
        return container;
    }
    
    /**
     * Strings are parsed with URI.create and any other object is cast to URI; a parse error is
     * rethrown with the value in its message, but a value of another type throws
     * ClassCastException.
     */
    static URI objectToUri(Object object) throws IllegalArgumentException{
        URI uri = null;
        
        try
        {
                
            uri = object instanceof String ? URI.create((String)object) : (URI)object;
            
            
        }catch(IllegalArgumentException ex){
            throw new IllegalArgumentException("The paremeter '" + object + "' cannot be transformed in URI", ex);
        }
        
        return uri;
    }
}
