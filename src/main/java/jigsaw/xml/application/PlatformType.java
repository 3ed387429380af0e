/*
 * One target platform of an implementation: required profiles, an optional shared environment and
 * shared artifact reference, and two optional attributes with string defaults.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "platformType", propOrder = {
    "profiles",
    "sharedEnvironment",
    "sharedArtifact"
})
public class PlatformType {

    @XmlElement(required = true)
    protected ProfilesType profiles;
    // Optional and returned as stored, so it is null when the element was absent.
    protected EnvironmentType sharedEnvironment;
    // Typed as anyURI in the schema mapping only. The String is not parsed or validated here.
    @XmlSchemaType(name = "anyURI")
    protected String sharedArtifact;
    @XmlAttribute(name = "infrastructure", namespace = "http://jigsaw/xml/application")
    protected String infrastructure;
    @XmlAttribute(name = "middleware", namespace = "http://jigsaw/xml/application")
    protected String middleware;

    public ProfilesType getProfiles() {
        return profiles;
    }

    public void setProfiles(ProfilesType value) {
        this.profiles = value;
    }

    public EnvironmentType getSharedEnvironment() {
        return sharedEnvironment;
    }

    public void setSharedEnvironment(EnvironmentType value) {
        this.sharedEnvironment = value;
    }

    public String getSharedArtifact() {
        return sharedArtifact;
    }

    public void setSharedArtifact(String value) {
        this.sharedArtifact = value;
    }

    // An absent infrastructure reads as "single". The field stays null, so the default is not
    // written back when the object is marshalled.
    public String getInfrastructure() {
        if (infrastructure == null) {
            return "single";
        } else {
            return infrastructure;
        }
    }

    public void setInfrastructure(String value) {
        this.infrastructure = value;
    }

    // An absent middleware reads as "none". As with infrastructure, any other string passes
    // through unchanged.
    public String getMiddleware() {
        if (middleware == null) {
            return "none";
        } else {
            return middleware;
        }
    }

    public void setMiddleware(String value) {
        this.middleware = value;
    }

}
