/*
 * Holds an integer dimension and three required strings for a separator and for begin and end
 * collection markers, all exposed as plain get/set properties.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nestingType", propOrder = {
    "dimension",
    "separator",
    "beginCollection",
    "endCollection"
})
public class NestingType {

    // A primitive int, so an absent element leaves it at 0 and cannot be told apart from an
    // explicit zero. setDimension accepts any int, including negatives.
    protected int dimension;
    @XmlElement(required = true)
    protected String separator;
    @XmlElement(required = true)
    protected String beginCollection;
    @XmlElement(required = true)
    protected String endCollection;

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int value) {
        this.dimension = value;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String value) {
        this.separator = value;
    }

    public String getBeginCollection() {
        return beginCollection;
    }

    public void setBeginCollection(String value) {
        this.beginCollection = value;
    }

    public String getEndCollection() {
        return endCollection;
    }

    public void setEndCollection(String value) {
        this.endCollection = value;
    }

}
