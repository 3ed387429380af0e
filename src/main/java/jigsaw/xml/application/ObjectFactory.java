/*
 * Registry JAXB uses to create each bound type of this package and to wrap a bundle as a root
 * element. Each create method returns a fresh, empty instance with no shared state, and only the
 * QName constant is static.
 */
package jigsaw.xml.application;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root bundle element, combining the package namespace with the local
     * name bundle. Every createBundle call shares it.
     */
    private final static QName _Bundle_QNAME = new QName("http://jigsaw/xml/application", "bundle");

    public ObjectFactory() {
    }

    public BundleType createBundleType() {
        return new BundleType();
    }

    public VariableType createVariableType() {
        return new VariableType();
    }

    public ProfilesType createProfilesType() {
        return new ProfilesType();
    }

    public ArgumentsType createArgumentsType() {
        return new ArgumentsType();
    }

    public ContentType createContentType() {
        return new ContentType();
    }

    public NestingType createNestingType() {
        return new NestingType();
    }

    public ApplicationType createApplicationType() {
        return new ApplicationType();
    }

    public EnvironmentType createEnvironmentType() {
        return new EnvironmentType();
    }

    public PlatformsType createPlatformsType() {
        return new PlatformsType();
    }

    public PlatformType createPlatformType() {
        return new PlatformType();
    }

    public ProfileType createProfileType() {
        return new ProfileType();
    }

    public ImplementationsType createImplementationsType() {
        return new ImplementationsType();
    }

    public ArgumentType createArgumentType() {
        return new ArgumentType();
    }

    public ImplementationType createImplementationType() {
        return new ImplementationType();
    }

    /**
     * BundleType has no XmlRootElement, so a bundle is marshalled as a document root by wrapping
     * it here. The null scope declares the element global.
     */
    @XmlElementDecl(namespace = "http://jigsaw/xml/application", name = "bundle")
    public JAXBElement<BundleType> createBundle(BundleType value) {
        return new JAXBElement<BundleType>(_Bundle_QNAME, BundleType.class, null, value);
    }

}
