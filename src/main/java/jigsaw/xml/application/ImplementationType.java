/*
 * One implementation of the application: a required release string, required platforms, an
 * optional configuration environment and an optional attachment reference.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "implementationType", propOrder = {
    "release",
    "platforms",
    "configuration",
    "attachment"
})
public class ImplementationType {

    @XmlElement(required = true)
    protected String release;
    @XmlElement(required = true)
    protected PlatformsType platforms;
    // Optional, and null when the element is absent, so callers must check it before reading its
    // variables.
    protected EnvironmentType configuration;
    // XmlSchemaType only marks the value as anyURI in the schema mapping. The Java field is a
    // plain String, and the setter accepts any text unchecked.
    @XmlSchemaType(name = "anyURI")
    protected String attachment;

    public String getRelease() {
        return release;
    }

    public void setRelease(String value) {
        this.release = value;
    }

    public PlatformsType getPlatforms() {
        return platforms;
    }

    public void setPlatforms(PlatformsType value) {
        this.platforms = value;
    }

    public EnvironmentType getConfiguration() {
        return configuration;
    }

    public void setConfiguration(EnvironmentType value) {
        this.configuration = value;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String value) {
        this.attachment = value;
    }

}
