/*
 * One profile of a platform: a required target string, an optional bound environment and bound
 * artifact, and an optional job attribute with a default.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileType", propOrder = {
    "target",
    "boundEnvironment",
    "boundArtifact"
})
public class ProfileType {

    @XmlElement(required = true)
    protected String target;
    // Null when the element is absent, since the getter does not create an empty environment.
    protected EnvironmentType boundEnvironment;
    // Marked anyURI only in the schema mapping, so the value stays a plain String.
    @XmlSchemaType(name = "anyURI")
    protected String boundArtifact;
    @XmlAttribute(name = "job", namespace = "http://jigsaw/xml/application")
    protected String job;

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    public EnvironmentType getBoundEnvironment() {
        return boundEnvironment;
    }

    public void setBoundEnvironment(EnvironmentType value) {
        this.boundEnvironment = value;
    }

    public String getBoundArtifact() {
        return boundArtifact;
    }

    public void setBoundArtifact(String value) {
        this.boundArtifact = value;
    }

    // An absent job reads as "normal". The field stays null, so marshalling omits the attribute
    // rather than writing "normal".
    public String getJob() {
        if (job == null) {
            return "normal";
        } else {
            return job;
        }
    }

    public void setJob(String value) {
        this.job = value;
    }

}
