package jigsaw.process;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jigsaw.databinding.types.Argument;
import jigsaw.util.io.FileType;

/**
 * What the arguments of an application give to its execution: the command-line parameters in
 * order, the source files to stage with their kind, and the sinks (output arguments with the file
 * name or pattern each is found under).
 */
public class ApplicationContainer {

    /**
     * Parameters reach the command line in the order they were added.
     */
    private final List<String> parameters = new ArrayList<>();

    /**
     * Insertion order fixes the staging order. Adding the same URI again replaces its type but
     * keeps its first position.
     */
    private final Map<URI, FileType> sources = new LinkedHashMap<>();

    /**
     * Keyed by argument, so a later sink for the same argument replaces the earlier one.
     */
    private final Map<Argument, Object> sinks = new LinkedHashMap<>();

    public ApplicationContainer() {
    }

    public void addParameter(String parameter) {
        parameters.add(parameter);
    }

    public void addSource(URI source, FileType type) {
        sources.put(source, type);
    }

    public void addSink(Argument argument, Object sink) {
        sinks.put(argument, sink);
    }

    /**
     * @return the live list of parameters
     */
    public List<String> getParameters() {
        return parameters;
    }

    public Map<URI, FileType> getSources() {
        return sources;
    }

    /**
     * @return the live map of sinks
     */
    public Map<Argument, Object> getSinks() {
        return sinks;
    }

    /**
     * On duplicate URIs the entries of the given map win.
     */
    public void mergeSources(Map<URI, FileType> sources) {
        this.sources.putAll(sources);
    }

    public void mergeParameters(List<String> parameters) {
        this.parameters.addAll(parameters);
    }

    public void mergeSinks(Map<Argument, Object> sinks) {
        this.sinks.putAll(sinks);
    }
}
