/*
 * Groups the variable entries used by implementation configuration and by platform and profile
 * environments.
 */
package jigsaw.xml.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environmentType", propOrder = {
    "variable"
})
public class EnvironmentType {

    @XmlElement(required = true)
    protected List<VariableType> variable;

    // Lazily creates and returns the live list. No setter exists, so callers change it directly.
    public List<VariableType> getVariable() {
        if (variable == null) {
            variable = new ArrayList<VariableType>();
        }
        return this.variable;
    }

}
