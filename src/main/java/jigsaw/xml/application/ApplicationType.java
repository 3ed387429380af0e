package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the fields and ignores these getters and setters, so logic added
 * to them will not run during marshalling or unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = {
    "version",
    "symbolicName",
    "description",
    "organization",
    "copyright",
    "reference",
    "contactAddress",
    "arguments"
})
public class ApplicationType {

    @XmlElement(required = true)
    protected String version;
    @XmlElement(required = true)
    protected String symbolicName;
    // The fields from here through arguments have no XmlElement and are optional. When absent from
    // the XML they stay null, and they are left out again on output.
    protected String description;
    protected String organization;
    protected String copyright;
    protected String reference;
    protected String contactAddress;
    protected ArgumentsType arguments;

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String value) {
        this.symbolicName = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String value) {
        this.copyright = value;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String value) {
        this.reference = value;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String value) {
        this.contactAddress = value;
    }

    public ArgumentsType getArguments() {
        return arguments;
    }

    public void setArguments(ArgumentsType value) {
        this.arguments = value;
    }

}
