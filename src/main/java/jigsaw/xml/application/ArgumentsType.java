/*
 * Wraps the list of argument entries, one per repeated child element, in document order.
 */
package jigsaw.xml.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "argumentsType", propOrder = {
    "argument"
})
public class ArgumentsType {

    @XmlElement(required = true)
    protected List<ArgumentType> argument;

    // Creates the list on first call and returns the live list. There is no setter, so callers add
    // or remove arguments through it.
    public List<ArgumentType> getArgument() {
        if (argument == null) {
            argument = new ArrayList<ArgumentType>();
        }
        return this.argument;
    }

}
