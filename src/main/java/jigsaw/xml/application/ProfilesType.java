/*
 * Wraps a platform's required list of profiles.
 */
package jigsaw.xml.application;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profilesType", propOrder = {
    "profile"
})
public class ProfilesType {

    @XmlElement(required = true)
    protected List<ProfileType> profile;

    // Lazily creates and returns the live list, so it is never null and callers edit profiles
    // through it.
    public List<ProfileType> getProfile() {
        if (profile == null) {
            profile = new ArrayList<ProfileType>();
        }
        return this.profile;
    }

}
