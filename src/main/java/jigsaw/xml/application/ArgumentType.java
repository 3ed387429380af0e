/*
 * Describes one argument entry. It has a required label, content and nesting, optional option and
 * hint strings, and required identifier, hookup, type and mapper attributes. The identifier is
 * registered as an XML ID, so it must be unique within a document and can be the target of ID
 * references. Two optional flags use Boolean fields so an absent attribute can be told apart from
 * an explicit false, and their is-methods turn null into a fixed default.
 */
package jigsaw.xml.application;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "argumentType", propOrder = {
    "label",
    "option",
    "hint",
    "content",
    "nesting"
})
public class ArgumentType {

    @XmlElement(required = true)
    protected String label;
    protected String option;
    protected String hint;
    @XmlElement(required = true)
    protected ContentType content;
    @XmlElement(required = true)
    protected NestingType nesting;
    // CollapsedStringAdapter trims the value and turns each inner run of whitespace into one space
    // before storing it. An attribute written as '  in   file ' is kept as 'in file', and ID
    // uniqueness is judged on that collapsed text.
    @XmlAttribute(name = "identifier", namespace = "http://jigsaw/xml/application", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    protected String identifier;
    @XmlAttribute(name = "hookup", namespace = "http://jigsaw/xml/application", required = true)
    protected String hookup;
    @XmlAttribute(name = "type", namespace = "http://jigsaw/xml/application", required = true)
    protected String type;
    @XmlAttribute(name = "mapper", namespace = "http://jigsaw/xml/application", required = true)
    protected String mapper;
    @XmlAttribute(name = "implicitness", namespace = "http://jigsaw/xml/application")
    protected Boolean implicitness;
    @XmlAttribute(name = "space", namespace = "http://jigsaw/xml/application")
    protected Boolean space;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String value) {
        this.option = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String value) {
        this.hint = value;
    }

    public ContentType getContent() {
        return content;
    }

    public void setContent(ContentType value) {
        this.content = value;
    }

    public NestingType getNesting() {
        return nesting;
    }

    public void setNesting(NestingType value) {
        this.nesting = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public String getHookup() {
        return hookup;
    }

    public void setHookup(String value) {
        this.hookup = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getMapper() {
        return mapper;
    }

    public void setMapper(String value) {
        this.mapper = value;
    }

    // An absent implicitness attribute reads as false. The field itself stays null, so marshalling
    // with field access still omits the attribute.
    public boolean isImplicitness() {
        if (implicitness == null) {
            return false;
        } else {
            return implicitness;
        }
    }

    public void setImplicitness(Boolean value) {
        this.implicitness = value;
    }

    // Unlike implicitness, an absent space attribute reads as true, and only an explicit false
    // turns it off.
    public boolean isSpace() {
        if (space == null) {
            return true;
        } else {
            return space;
        }
    }

    public void setSpace(Boolean value) {
        this.space = value;
    }

}
