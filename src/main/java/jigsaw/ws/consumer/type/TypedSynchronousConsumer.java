/*
 * Sends an operation through the inherited dispatch and turns the response Element tree into a
 * flat map from element name to Java value. The response sequence built from the WSDL supplies
 * each element's declared type and dimension. collect walks the response, finds each child by name
 * in that sequence, and type converts its text. Nested elements are flattened into one map, so a
 * name that occurs at several depths keeps only the last value put.
 */
package jigsaw.ws.consumer.type;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import jigsaw.ws.Element;
import jigsaw.ws.Header;
import jigsaw.ws.consumer.SynchronousConsumer;

/**
 * A synchronous consumer that gives the response as values by element name, typed from the WSDL
 * (String, Integer, Double, Boolean or URI), a repeated element giving an ArrayList of them.
 */
public class TypedSynchronousConsumer extends SynchronousConsumer {

    public TypedSynchronousConsumer(URI wsdlURI) throws WSDLException {
        super(wsdlURI);
    }

    public Map<String, Object> dispatchAndType(String operation, Element values)
            throws SOAPException, URISyntaxException {
        return dispatchAndType(operation, values, null);
    }

    /**
     * @return the values of the response by name, empty when the response holds none
     */
    public Map<String, Object> dispatchAndType(String operation, Element values, List<Header> headers)
            throws SOAPException, URISyntaxException {
        Element response = dispatch(operation, values, headers);
        Map<String, Object> result = new HashMap<>();
        if (response != null) {
            collect(response, getResponseSequence(operation), result);
        }
        return result;
    }

    private static void collect(Element element, Element sequence, Map<String, Object> result)
            throws URISyntaxException {
        for (Element child : element.getChildren()) {
            if (child == null) {
                continue;
            }
            // The same top-level sequence is passed down at every depth, and lookups are by name
            // alone.
            Element expected = sequence.getElement(child.getName());
            QName type = expected == null ? null : expected.getType();
            // A parent whose children are all leaves bearing its own name becomes one list. For
            // example, <v><v>1</v><v>2</v></v> typed int gives v -> [1, 2].
            if (child.hasChildren() && isGroup(child)) {
                List<Object> list = new ArrayList<>();
                for (Element item : child.getChildren()) {
                    list.add(type(item.getValue(), type));
                }
                result.put(child.getName(), list);
            } else if (child.hasChildren()) {
                // Any other nested element is flattened, and its children are added to the same
                // map under their own names.
                collect(child, sequence, result);
            } else if (expected != null && expected.getDimension() > 0) {
                List<Object> list = new ArrayList<>();
                list.add(type(child.getValue(), type));
                result.put(child.getName(), list);
            } else {
                result.put(child.getName(), type(child.getValue(), type));
            }
        }
    }

    /**
     * A group holds the repeated items of one name, as the Serializer gathers them.
     */
    private static boolean isGroup(Element element) {
        for (Element item : element.getChildren()) {
            if (item == null || item.hasChildren() || !element.getName().equals(item.getName())) {
                return false;
            }
        }
        return true;
    }

    private static Object type(Object value, QName type) throws URISyntaxException {
        // Untyped values, and types outside the XML Schema namespace, pass through unchanged.
        if (value == null || type == null || !Element.w3orgNamespaceURI.equals(type.getNamespaceURI())) {
            return value;
        }
        // Trimmed because the numeric parsers reject surrounding whitespace; a malformed number
        // still throws NumberFormatException out of dispatchAndType.
        String text = value.toString().trim();
        switch (type.getLocalPart()) {
            case "int":
            case "integer":
            case "short":
                return Integer.valueOf(text);
            case "double":
            case "float":
                return Double.valueOf(text);
            case "boolean":
                // Accepts "true" in any case, or "1". For example, "1" gives TRUE, while "0" or
                // "yes" give FALSE.
                return Boolean.valueOf(Boolean.valueOf(text) || "1".equals(text));
            case "anyURI":
                return new URI(text);
            default:
                return value.toString();
        }
    }
}
