/*
 * Presents a generated PlatformType through the Platform interface, converting each field between
 * its XML form and the interface's types. Profiles and environments go through the JAXBProfile and
 * JAXBVariable adapters, the artifact between String and URI, and the infrastructure between the
 * enum and a literal. The copy constructor fills a new PlatformType through the same setters, so
 * each conversion lives in one place, and getPlatformType exposes the result. Getters build new
 * lists on each call, so adding to a returned list leaves the stored platform unchanged.
 */
package jigsaw.databinding.jaxb;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Platform;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Variable;
import jigsaw.information.BundleInformant;
import jigsaw.xml.application.PlatformType;
import jigsaw.xml.application.ProfileType;
import jigsaw.xml.application.ProfilesType;

/**
 * Adapter between the Platform interface and the JAXB PlatformType; the infrastructure is stored
 * as one of the Platform.INFRASTRUCTURE_ literals.
 */
class JAXBPlatform implements Platform {

    private final PlatformType adapteePlatform;

    JAXBPlatform(PlatformType adapteePlatform) {
        this.adapteePlatform = adapteePlatform;
    }

    public JAXBPlatform(Platform platform) {
        adapteePlatform = new PlatformType();
        if (platform == null) {
            return;
        }
        // setProfiles always stores a ProfilesType, even when the source has no profiles.
        setProfiles(platform.getProfiles());
        setSharedEnvironment(platform.getSharedEnvironment());
        setSharedArtifact(platform.getSharedArtifact());
        setInfrastructure(platform.getInfrastructure());
    }

    PlatformType getPlatformType() {
        return adapteePlatform;
    }

    /**
     * A new list of adapters over the stored profiles.
     */
    @Override
    public List<Profile> getProfiles() {
        List<Profile> profiles = new ArrayList<>();
        if (adapteePlatform.getProfiles() != null) {
            for (ProfileType profile : adapteePlatform.getProfiles().getProfile()) {
                profiles.add(new JAXBProfile(profile));
            }
        }
        return profiles;
    }

    @Override
    public List<Variable> getSharedEnvironment() {
        return JAXBVariable.toVariables(adapteePlatform.getSharedEnvironment());
    }

    @Override
    public URI getSharedArtifact() {
        String artifact = adapteePlatform.getSharedArtifact();
        return artifact == null ? null : URI.create(artifact);
    }

    @Override
    public Infrastructure getInfrastructure() {
        return BundleInformant.getInfrastructureType(adapteePlatform.getInfrastructure());
    }

    @Override
    public void setProfiles(List<Profile> profiles) {
        // A new ProfilesType replaces any previous one, so this call overwrites rather than
        // appends. A null list stores an empty ProfilesType, which getProfiles reads back as an
        // empty list.
        ProfilesType profilesType = new ProfilesType();
        if (profiles != null) {
            for (Profile profile : profiles) {
                // Each profile is deep-copied through the JAXBProfile copy constructor, so later
                // setter calls on the source Profile do not reach this platform.
                profilesType.getProfile().add(new JAXBProfile(profile).getProfileType());
            }
        }
        adapteePlatform.setProfiles(profilesType);
    }

    @Override
    public void setSharedEnvironment(List<Variable> sharedEnvironment) {
        adapteePlatform.setSharedEnvironment(JAXBVariable.toEnvironmentType(sharedEnvironment));
    }

    @Override
    public void setSharedArtifact(URI sharedArtifact) {
        adapteePlatform.setSharedArtifact(sharedArtifact == null ? null : sharedArtifact.toString());
    }

    @Override
    public void setInfrastructure(Infrastructure infrastructure) {
        // A null infrastructure, or a value without a case below, clears the stored literal.
        String name = null;
        if (infrastructure != null) {
            switch (infrastructure) {
                case EGEE:
                    name = INFRASTRUCTURE_EGEE;
                    break;
                case G5K:
                    name = INFRASTRUCTURE_G5K;
                    break;
                case OTHER:
                    name = INFRASTRUCTURE_OTHER;
                    break;
                case PBS:
                    name = INFRASTRUCTURE_PBS;
                    break;
                case SINGLE:
                    name = INFRASTRUCTURE_SINGLE;
                    break;
            }
        }
        adapteePlatform.setInfrastructure(name);
    }

    @Override
    public boolean hasProfiles() {
        // Builds the full adapter list only to test it for emptiness, so an absent ProfilesType
        // and an empty one both count as no profiles.
        return !getProfiles().isEmpty();
    }

    @Override
    public boolean hasSharedEnvironment() {
        return !getSharedEnvironment().isEmpty();
    }
}
