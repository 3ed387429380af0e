/*
 * Exposes a JAXB ImplementationType through the Implementation interface. Getters build new values
 * from the stored JAXB element on each call: platform adapters, variables or a URI. Setters
 * convert their arguments back and replace the matching part of that element. One constructor
 * wraps an existing element, and the other builds a fresh element and fills it through the same
 * setters.
 */
package jigsaw.databinding.jaxb;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Variable;
import jigsaw.xml.application.ImplementationType;
import jigsaw.xml.application.PlatformType;
import jigsaw.xml.application.PlatformsType;

/**
 * Adapter between the Implementation interface and the JAXB ImplementationType, with its
 * platforms, profiles and configuration variables.
 */
class JAXBImplementation implements Implementation {

    private final ImplementationType adapteeImplementation;

    /**
     * The element is wrapped, not copied, so every setter called here changes the caller's
     * element.
     */
    JAXBImplementation(ImplementationType adapteeImplementation) {
        this.adapteeImplementation = adapteeImplementation;
    }

    /**
     * Deep-copies the source; a null source leaves every field unset.
     */
    public JAXBImplementation(Implementation implementation) {
        // The element is created before the null check, so getImplementationType never returns
        // null, even for a null source.
        adapteeImplementation = new ImplementationType();
        if (implementation == null) {
            return;
        }
        adapteeImplementation.setRelease(implementation.getRelease());
        // The setters are reused so the copy converts values exactly as later setter calls do.
        setPlatforms(implementation.getPlatforms());
        setConfiguration(implementation.getConfiguration());
        setAttachment(implementation.getAttachment());
    }

    ImplementationType getImplementationType() {
        return adapteeImplementation;
    }

    @Override
    public String getRelease() {
        return adapteeImplementation.getRelease();
    }

    /**
     * A new list of adapters over the stored platforms.
     */
    @Override
    public List<Platform> getPlatforms() {
        // The returned list is separate from the element, so adding to it changes nothing stored;
        // use setPlatforms instead.
        List<Platform> platforms = new ArrayList<>();
        if (adapteeImplementation.getPlatforms() != null) {
            for (PlatformType platform : adapteeImplementation.getPlatforms().getPlatform()) {
                platforms.add(new JAXBPlatform(platform));
            }
        }
        return platforms;
    }

    @Override
    public List<Variable> getConfiguration() {
        return JAXBVariable.toVariables(adapteeImplementation.getConfiguration());
    }

    @Override
    public URI getAttachment() {
        String attachment = adapteeImplementation.getAttachment();
        // URI.create throws IllegalArgumentException if the stored text is not a valid URI.
        return attachment == null ? null : URI.create(attachment);
    }

    @Override
    public void setRelease(String release) {
        adapteeImplementation.setRelease(release);
    }

    @Override
    public void setPlatforms(List<Platform> platforms) {
        // The whole platforms element is replaced. A null or empty list stores an empty element
        // rather than null, so getPlatforms then returns an empty list.
        PlatformsType platformsType = new PlatformsType();
        if (platforms != null) {
            for (Platform platform : platforms) {
                platformsType.getPlatform().add(new JAXBPlatform(platform).getPlatformType());
            }
        }
        adapteeImplementation.setPlatforms(platformsType);
    }

    @Override
    public void setConfiguration(List<Variable> configuration) {
        adapteeImplementation.setConfiguration(JAXBVariable.toEnvironmentType(configuration));
    }

    @Override
    public void setAttachment(URI attachment) {
        // Passing null clears the stored attachment.
        adapteeImplementation.setAttachment(attachment == null ? null : attachment.toString());
    }

    @Override
    public boolean hasPlatforms() {
        // The full adapter list is built only to test whether it is empty.
        return !getPlatforms().isEmpty();
    }

    @Override
    public boolean hasConfiguration() {
        return !getConfiguration().isEmpty();
    }
}
