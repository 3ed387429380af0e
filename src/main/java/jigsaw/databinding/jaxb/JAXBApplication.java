/*
 * Adapts a generated XML binding type for an application to the Application interface, so callers
 * read and write one ApplicationType tree through plain getters and setters. One constructor wraps
 * an existing tree and shares it. The other copies any Application into a new tree, using
 * JAXBArgument to turn each argument into an ArgumentType. Arguments live in an ArgumentsType
 * wrapper: writes replace the whole wrapper, and reads build fresh JAXBArgument views over the
 * stored elements.
 */
package jigsaw.databinding.jaxb;

import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Argument;
import jigsaw.xml.application.ApplicationType;
import jigsaw.xml.application.ArgumentType;
import jigsaw.xml.application.ArgumentsType;

class JAXBApplication implements Application {

    /**
     * Every getter and setter reads or writes this one tree, and JAXBBundle places the same object
     * into its BundleType for marshalling.
     */
    private final ApplicationType adapteeApplication;

    /**
     * Wraps without copying, so changes made through this adapter show in the caller's tree and
     * the other way round.
     */
    JAXBApplication(ApplicationType applicationType) {

        adapteeApplication = applicationType;

    }

    public JAXBApplication(Application application) {

        // A fresh tree is created even when the source is itself a JAXBApplication, so later edits
        // to the source do not reach this copy.
        adapteeApplication = new ApplicationType();

        // With a null source the tree stays empty; no fields are set and no arguments wrapper is
        // attached.
        if (application == null) {

            return;

        }

        adapteeApplication.setVersion(application.getVersion());
        adapteeApplication.setSymbolicName(application.getSymbolicName());
        adapteeApplication.setDescription(application.getDescription());
        adapteeApplication.setOrganization(application.getOrganization());
        adapteeApplication.setCopyright(application.getCopyright());
        adapteeApplication.setReference(application.getReference());
        adapteeApplication.setContactAddress(application.getContactAddress());

        // The wrapper is attached even when there are no arguments, so hasArguments and
        // getArguments later find an empty list rather than a missing wrapper.
        ArgumentsType argumentsType = new ArgumentsType();

        if (application.hasArguments()) {

            JAXBArgument jaxbArgument;

            for (Argument argument : application.getArguments()) {

                jaxbArgument = new JAXBArgument(argument);

                // JAXBArgument copies the argument into a new ArgumentType, and that element, not
                // the adapter, goes into the generated list.
                argumentsType.getArgument().add(jaxbArgument.getArgumentType());

            }

        }

        adapteeApplication.setArguments(argumentsType);

    }

    ApplicationType getApplicationType() {

        return adapteeApplication;

    }

    @Override
    public String getVersion() {

        return adapteeApplication.getVersion();

    }

    @Override
    public String getSymbolicName() {

        return adapteeApplication.getSymbolicName();

    }

    @Override
    public String getDescription() {

        return adapteeApplication.getDescription();

    }

    @Override
    public String getOrganization() {

        return adapteeApplication.getOrganization();

    }

    @Override
    public String getCopyright() {

        return adapteeApplication.getCopyright();

    }

    @Override
    public String getReference() {

        return adapteeApplication.getReference();

    }

    @Override
    public String getContactAddress() {

        return adapteeApplication.getContactAddress();

    }

    @Override
    public List<Argument> getArguments() {

        // The list is new on each call, so adding or removing entries leaves the tree unchanged.
        // Each JAXBArgument wraps a stored ArgumentType, so setters called on an entry do write
        // through.
        List<Argument> arguments = new ArrayList<>();

        Argument argument;

        for (ArgumentType adapteeArgument : adapteeApplication.getArguments().getArgument()) {

            argument = new JAXBArgument(adapteeArgument);

            arguments.add(argument);

        }

        return arguments;

    }

    @Override
    public void setVersion(String version) {

        adapteeApplication.setVersion(version);

    }

    @Override
    public void setSymbolicName(String symbolicName) {

        adapteeApplication.setSymbolicName(symbolicName);

    }

    @Override
    public void setDescription(String description) {

        adapteeApplication.setDescription(description);

    }

    @Override
    public void setOrganization(String organization) {

        adapteeApplication.setOrganization(organization);

    }

    @Override
    public void setCopyright(String copyright) {

        adapteeApplication.setCopyright(copyright);

    }

    @Override
    public void setReference(String reference) {

        adapteeApplication.setReference(reference);

    }

    @Override
    public void setContactAddress(String contactAddress) {

        adapteeApplication.setContactAddress(contactAddress);

    }

    @Override
    public void setArguments(List<Argument> arguments) {

        // Replaces any earlier arguments rather than appending to them. The list must not be null,
        // since isEmpty is called on it, and an empty list yields an empty wrapper.
        ArgumentsType argumentsType = new ArgumentsType();

        JAXBArgument jaxbArgument;

        if (!arguments.isEmpty()) {

            for (Argument argument : arguments) {

                jaxbArgument = new JAXBArgument(argument);

                argumentsType.getArgument().add(jaxbArgument.getArgumentType());

            }

        }

        adapteeApplication.setArguments(argumentsType);

    }

    @Override
    public boolean hasArguments() {

        return !adapteeApplication.getArguments().getArgument().isEmpty();

    }

}
