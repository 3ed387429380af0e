/*
 * Reads and writes the XML description of a bundle. Each reading constructor parses through a StAX
 * reader with DTDs and external entities switched off, unmarshals with a context built from the
 * generated package, and wraps the resulting BundleType in a JAXBBundle. print and toString go the
 * other way: they wrap that BundleType in a JAXBElement named bundle and marshal it as formatted
 * UTF-8. The constructor that takes an object locates the description file above the WEB-INF
 * directory of the code that loaded that object's class.
 */
package jigsaw.databinding.jaxb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Description;
import jigsaw.exception.JigsawException;
import jigsaw.information.JigsawInformant;
import jigsaw.xml.application.BundleType;

public class JAXBDescription implements Description {

    /**
     * Package of the generated classes; a new JAXB context is built from it on every marshal and
     * unmarshal.
     */
    private static final String packageName = "jigsaw.xml.application";

    /**
     * Root element name paired with BundleType when writing, because marshal here is given a
     * JAXBElement rather than the bare BundleType.
     */
    private static final QName bundleQName = new QName("http://jigsaw/xml/application", "bundle");

    /**
     * getBundle returns this same object, so edits made through it appear in later print and
     * toString output. setBundle replaces it with a copy.
     */
    private JAXBBundle bundle;

    public JAXBDescription(Object instance) throws JAXBException {

        // The description file lies in the application root, above WEB-INF
        String path;
        try {
            // Location of the jar or class directory holding the instance's class, for example
            // /srv/app/WEB-INF/classes/.
            path = instance.getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        } catch (URISyntaxException ex) {
            throw new JAXBException("Invalid code source location of the instance", ex);
        }
        // Throws StringIndexOutOfBoundsException if the code source path has no WEB-INF segment. The
        // path is decoded from its URI form, so escapes such as %20 become the real characters.
        path = path.substring(0, path.lastIndexOf("WEB-INF"));

        // Continuing the example, cutting at the last WEB-INF leaves /srv/app/, and the file named
        // by JigsawInformant is looked up there.
        final File directory = new File(path);

        final String descriptionFilename = JigsawInformant.getDescriptionFilename();

        final File description = new File(directory, descriptionFilename);

        Reader reader = null;

        try {

            reader = new FileReader(description);

        } catch (FileNotFoundException ex) {

            // A missing file is reported as JAXBException, so every reading constructor throws one
            // checked type.
            throw new JAXBException("File not found in the path of the instance", ex);

        }

        final Unmarshaller unmarshaller = getUnmarshaller();

        // The result is cast to JAXBElement and its value to BundleType; a document whose root
        // maps to another type fails with ClassCastException.
        final JAXBElement element = (JAXBElement) unmarshaller.unmarshal(createSafeReader(reader));

        final BundleType adapteeBundle = (BundleType) element.getValue();

        bundle = new JAXBBundle(adapteeBundle);

    }

    public JAXBDescription(Bundle bundle) {

        // Copies the bundle, so later changes to the passed object are not seen.
        this.bundle = new JAXBBundle(bundle);

    }

    public JAXBDescription(File file) throws JAXBException {

        Reader reader = null;

        try {

            reader = new FileReader(file);

        } catch (FileNotFoundException ex) {

            throw new JAXBException("File argument not found", ex);

        }

        final Unmarshaller unmarshaller = getUnmarshaller();

        final JAXBElement element = (JAXBElement) unmarshaller.unmarshal(createSafeReader(reader));

        final BundleType adapteeBundle = (BundleType) element.getValue();

        bundle = new JAXBBundle(adapteeBundle);

    }

    public JAXBDescription(String description) throws JAXBException {

        final Unmarshaller unmarshaller = getUnmarshaller();

        Reader reader = new StringReader(description);

        final JAXBElement element = (JAXBElement) unmarshaller.unmarshal(createSafeReader(reader));

        final BundleType adapteeBundle = (BundleType) element.getValue();

        bundle = new JAXBBundle(adapteeBundle);

    }

    @Override
    public Bundle getBundle() {

        return bundle;

    }

    @Override
    public void setBundle(Bundle bundle) {

        this.bundle = new JAXBBundle(bundle);

    }

    @Override
    public void print(File file) throws JigsawException {

        try {

            Marshaller marshaller = getMarshaller();

            // Wraps the stored tree so it is written as the bundle root element; JAXBException is
            // then turned into JigsawException for callers.
            final JAXBElement element = new JAXBElement<>(bundleQName, BundleType.class, bundle.getBundleType());

            marshaller.marshal(element, file);

        } catch (JAXBException ex) {

            throw new JigsawException("Marshalling error during print", ex);

        }

    }

    @Override
    public String toString() {

        Writer writer = new StringWriter();

        try {

            Marshaller marshaller = getMarshaller();

            final JAXBElement element = new JAXBElement<>(bundleQName, BundleType.class, bundle.getBundleType());

            marshaller.marshal(element, writer);

        } catch (JAXBException ex) {

            // toString cannot declare checked exceptions, so marshalling failures surface as
            // RuntimeException.
            throw new RuntimeException("Marshalling error", ex);

        }

        return writer.toString();

    }

    private static Marshaller getMarshaller() throws JAXBException {

        JAXBContext context = JAXBContext.newInstance(packageName);

        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // With JAXB_FRAGMENT false, the output begins with an XML declaration.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, false);

        return marshaller;

    }

    private static Unmarshaller getUnmarshaller() throws JAXBException {

        JAXBContext context = JAXBContext.newInstance(packageName);

        Unmarshaller unmarshaller = context.createUnmarshaller();

        return unmarshaller;

    }

    // Parser without DTD and external entity support
    private static XMLStreamReader createSafeReader(Reader reader) throws JAXBException {

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        try {

            // Stream creation errors are rethrown as JAXBException, the same type unmarshal
            // throws, so the constructors report a single exception type.
            return factory.createXMLStreamReader(reader);

        } catch (XMLStreamException ex) {

            throw new JAXBException("Unable to create XML reader", ex);

        }

    }

}
