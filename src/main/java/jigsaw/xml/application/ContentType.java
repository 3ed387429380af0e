/*
 * Describes an argument's content: two optional text elements, matter and extensions, and two
 * optional attributes whose getters fall back to defaults when absent.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentType", propOrder = {
    "matter",
    "extensions"
})
public class ContentType {

    // Neither element has XmlElement, so either may be missing and then stays null.
    protected String matter;
    protected String extensions;
    @XmlAttribute(name = "model", namespace = "http://jigsaw/xml/application")
    protected String model;
    @XmlAttribute(name = "template", namespace = "http://jigsaw/xml/application")
    protected Boolean template;

    public String getMatter() {
        return matter;
    }

    public void setMatter(String value) {
        this.matter = value;
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String value) {
        this.extensions = value;
    }

    // An absent model reads as "regular". Any other string is returned as written, with no check
    // against a set of allowed values.
    public String getModel() {
        if (model == null) {
            return "regular";
        } else {
            return model;
        }
    }

    public void setModel(String value) {
        this.model = value;
    }

    // The Boolean wrapper keeps absence apart from false, and an absent template reads as false.
    public boolean isTemplate() {
        if (template == null) {
            return false;
        } else {
            return template;
        }
    }

    public void setTemplate(Boolean value) {
        this.template = value;
    }

}
