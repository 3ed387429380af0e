/*
 * Holds a bundle's required list of implementations, kept in document order.
 */
package jigsaw.xml.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "implementationsType", propOrder = {
    "implementation"
})
public class ImplementationsType {

    @XmlElement(required = true)
    protected List<ImplementationType> implementation;

    // Never returns null. The list is created on first call and the same live instance is returned
    // afterwards, so additions made through it are marshalled.
    public List<ImplementationType> getImplementation() {
        if (implementation == null) {
            implementation = new ArrayList<ImplementationType>();
        }
        return this.implementation;
    }

}
