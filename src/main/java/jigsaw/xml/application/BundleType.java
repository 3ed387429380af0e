/*
 * Top-level bundle content: required application metadata, a required implementations list, and an
 * optional version attribute with a default.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bundleType", propOrder = {
    "application",
    "implementations"
})
public class BundleType {

    @XmlElement(required = true)
    protected ApplicationType application;
    @XmlElement(required = true)
    protected ImplementationsType implementations;
    // No namespace is given and the package sets only element qualification. This attribute is
    // therefore written unqualified, unlike the namespaced attributes of the other types.
    @XmlAttribute(name = "version")
    protected String version;

    public ApplicationType getApplication() {
        return application;
    }

    public void setApplication(ApplicationType value) {
        this.application = value;
    }

    public ImplementationsType getImplementations() {
        return implementations;
    }

    public void setImplementations(ImplementationsType value) {
        this.implementations = value;
    }

    // A missing version attribute reads as "1.1", but the field stays null, so re-marshalling does
    // not write the default back.
    public String getVersion() {
        if (version == null) {
            return "1.1";
        } else {
            return version;
        }
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
