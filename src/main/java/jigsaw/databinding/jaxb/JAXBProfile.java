/*
 * Presents a generated ProfileType through the Profile interface, converting between the XML
 * strings and the interface's types. The bound environment goes through JAXBVariable, the artifact
 * between String and URI, and the job between the Job enum and its literal. The copy constructor
 * fills a new ProfileType through the same setters, and JAXBPlatform uses it to deep-copy each
 * profile into its ProfilesType.
 */
package jigsaw.databinding.jaxb;

import java.net.URI;
import java.util.List;

import jigsaw.databinding.types.Job;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Variable;
import jigsaw.information.BundleInformant;
import jigsaw.xml.application.ProfileType;

/**
 * Adapter between the Profile interface and the JAXB ProfileType; the job is stored as one of the
 * Profile.JOB_ literals.
 */
class JAXBProfile implements Profile {

    private final ProfileType adapteeProfile;

    JAXBProfile(ProfileType adapteeProfile) {
        this.adapteeProfile = adapteeProfile;
    }

    public JAXBProfile(Profile profile) {
        adapteeProfile = new ProfileType();
        if (profile == null) {
            return;
        }
        // The target needs no conversion, so it is set directly; the other fields go through the
        // setters for their conversions.
        adapteeProfile.setTarget(profile.getTarget());
        setBoundEnvironment(profile.getBoundEnvironment());
        setBoundArtifact(profile.getBoundArtifact());
        setJob(profile.getJob());
    }

    ProfileType getProfileType() {
        return adapteeProfile;
    }

    @Override
    public String getTarget() {
        return adapteeProfile.getTarget();
    }

    @Override
    public List<Variable> getBoundEnvironment() {
        return JAXBVariable.toVariables(adapteeProfile.getBoundEnvironment());
    }

    @Override
    public URI getBoundArtifact() {
        String artifact = adapteeProfile.getBoundArtifact();
        return artifact == null ? null : URI.create(artifact);
    }

    @Override
    public Job getJob() {
        return BundleInformant.getJobType(adapteeProfile.getJob());
    }

    @Override
    public void setTarget(String target) {
        adapteeProfile.setTarget(target);
    }

    @Override
    public void setBoundEnvironment(List<Variable> boundEnvironment) {
        // A null or empty list stores no environment at all, and getBoundEnvironment reads that
        // back as an empty list.
        adapteeProfile.setBoundEnvironment(JAXBVariable.toEnvironmentType(boundEnvironment));
    }

    @Override
    public void setBoundArtifact(URI boundArtifact) {
        adapteeProfile.setBoundArtifact(boundArtifact == null ? null : boundArtifact.toString());
    }

    @Override
    public void setJob(Job job) {
        // A null job, or a value without a case below, clears the stored literal.
        String name = null;
        if (job != null) {
            switch (job) {
                case MPI_LAM:
                    name = JOB_MPI_LAM;
                    break;
                case MPI_MPICH:
                    name = JOB_MPI_MPICH;
                    break;
                case MPI_MPICH2:
                    name = JOB_MPI_MPICH2;
                    break;
                case NORMAL:
                    name = JOB_NORMAL;
                    break;
            }
        }
        adapteeProfile.setJob(name);
    }

    @Override
    public boolean hasBoundEnvironment() {
        return !getBoundEnvironment().isEmpty();
    }
}
