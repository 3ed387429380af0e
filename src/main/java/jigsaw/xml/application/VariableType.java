/*
 * Binds one variable element for JAXB with field access. The fields are read and written directly:
 * name and value as required child elements in that order, category as an attribute. The getters
 * and setters only read and write those fields.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named value of an environment; the category attribute tells whether it is a system,
 * infrastructure or jigsaw variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variableType", propOrder = {
    "name",
    "value"
})
public class VariableType {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String value;
    // The attribute is matched only in the given namespace, so an unqualified category attribute
    // is not bound, and when it is absent category stays null.
    @XmlAttribute(name = "category", namespace = "http://jigsaw/xml/application")
    protected String category;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

}
