/*
 * Adapts the generated BundleType to the Bundle interface: one application plus a list of
 * implementations. Copying goes through JAXBApplication and JAXBImplementation, whose getters
 * supply the generated ApplicationType and ImplementationType elements. Reads wrap the stored
 * elements in new adapters. JAXBDescription holds one of these and marshals getBundleType as the
 * document root.
 */
package jigsaw.databinding.jaxb;

import java.util.ArrayList;
import java.util.List;

import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Implementation;
import jigsaw.xml.application.BundleType;
import jigsaw.xml.application.ImplementationType;
import jigsaw.xml.application.ImplementationsType;

class JAXBBundle implements Bundle {

    private final BundleType adapteeBundle;

    JAXBBundle(BundleType adapteeBundle) {

        this.adapteeBundle = adapteeBundle;

    }

    /**
     * Copies into a new BundleType, so a JAXBBundle passed here is duplicated rather than shared.
     * A null bundle leaves the tree empty.
     */
    public JAXBBundle(Bundle bundle) {

        adapteeBundle = new BundleType();

        if (bundle == null) {

            return;

        }

        // Handle JAX-B application
        JAXBApplication jaxbApplication = new JAXBApplication(bundle.getApplication());
        // The application is set even when the source returns null, because JAXBApplication turns
        // null into an empty ApplicationType.
        adapteeBundle.setApplication(jaxbApplication.getApplicationType());

        ImplementationsType implementationsType = new ImplementationsType();

        if (bundle.hasImplementations()) {

            JAXBImplementation jaxbImplementation;

            for (Implementation implementation : bundle.getImplementations()) {

                jaxbImplementation = new JAXBImplementation(implementation);

                implementationsType.getImplementation().add(jaxbImplementation.getImplementationType());

            }

        }

        // Attached even when empty, so hasImplementations and getImplementations find a wrapper.
        adapteeBundle.setImplementations(implementationsType);

    }

    BundleType getBundleType() {

        return adapteeBundle;

    }

    @Override
    public Application getApplication() {

        Application application;

        // Wraps the stored ApplicationType without copying, so setters on the result change this
        // bundle.
        JAXBApplication jaxbApplication = new JAXBApplication(adapteeBundle.getApplication());

        application = jaxbApplication;

        return application;

    }

    @Override
    public List<Implementation> getImplementations() {

        // The list is new on each call and changes to it are not kept, but each entry wraps a
        // stored element, so its setters write through.
        List<Implementation> implementations = new ArrayList<>();

        Implementation implementation;

        for (ImplementationType adapteeImplementation : adapteeBundle.getImplementations().getImplementation()) {

            implementation = new JAXBImplementation(adapteeImplementation);

            implementations.add(implementation);

        }

        return implementations;

    }

    @Override
    public void setApplication(Application application) {

        // Copies the application, so edits made later to the passed object do not reach this
        // bundle.
        JAXBApplication jaxbApplication = new JAXBApplication(application);

        adapteeBundle.setApplication(jaxbApplication.getApplicationType());

    }

    @Override
    public void setImplementations(List<Implementation> implementations) {

        // Replaces any earlier implementations. The list must not be null, since isEmpty is called
        // on it.
        ImplementationsType implementationsType = new ImplementationsType();

        JAXBImplementation jaxbImplementation;

        if (!implementations.isEmpty()) {

            for (Implementation implementation : implementations) {

                jaxbImplementation = new JAXBImplementation(implementation);

                implementationsType.getImplementation().add(jaxbImplementation.getImplementationType());

            }

        }

        adapteeBundle.setImplementations(implementationsType);

    }

    @Override
    public boolean hasImplementations() {

        return !adapteeBundle.getImplementations().getImplementation().isEmpty();

    }

}
