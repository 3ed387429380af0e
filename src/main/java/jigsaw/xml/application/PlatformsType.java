/*
 * Wraps an implementation's required list of platforms.
 */
package jigsaw.xml.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "platformsType", propOrder = {
    "platform"
})
public class PlatformsType {

    @XmlElement(required = true)
    protected List<PlatformType> platform;

    // Creates the list on first access and returns the live instance. With no setter, the platform
    // entries are changed through this list.
    public List<PlatformType> getPlatform() {
        if (platform == null) {
            platform = new ArrayList<PlatformType>();
        }
        return this.platform;
    }

}
