package jigsaw.process;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the chosen implementation gives to its execution: the attachments to unpack or stage, the
 * system environment (configuration) and the infrastructure attributes.
 */
public class ImplementationContainer {

    /**
     * The fields start empty, but the setters replace them by reference, null included. The
     * getters may therefore return the caller's collection or null.
     */
    private List<URI> attachments = new ArrayList<>();

    private Map<String, String> configuration = new HashMap<>();

    private Map<String, String> attributes = new HashMap<>();

    /**
     * @return the live list of attachments
     */
    public List<URI> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<URI> attachments) {
        this.attachments = attachments;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
