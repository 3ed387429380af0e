package jigsaw.ws.consumer;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

import jigsaw.ws.Element;
import jigsaw.ws.Header;
import jigsaw.ws.Nil;
import jigsaw.ws.Style;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serialize and deserialize data from {@link jigsaw.ws.Element} to
 * {@link javax.xml.soap.SOAPMessage}.
 * 
 */
public class Serializer {

    public static final String w3orgInstanceNamespaceURI =
            "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Create a new instance of a SAAJ dispatch for a defined WSDL port.
     * 
     * @param wsdlURL
     *            the URL where WSDL is available
     * @param service
     *            the Service name from WSDL
     * @param port
     *            the Port name from WSDL
     * @param portType
     *            the PortType from WSDL
     * @param operation
     *            the Operation from WSDL
     * @return a configured instance of {@link Dispatch}
     */
    public static Dispatch<SOAPMessage>
            createDispatch(URL wsdlURL, QName service, String port, QName portType, String operation) {
        // The port QName takes the port type's namespace, not the service's, so both must share
        // one target namespace in the WSDL.
        QName portQName = new QName(portType.getNamespaceURI(), port);
        Service _service = Service.create(wsdlURL, service);
        Dispatch<SOAPMessage> dispatch =
                _service.createDispatch(portQName, SOAPMessage.class, Service.Mode.MESSAGE);
        return dispatch;
    }

    /**
     * Create a {@link SOAPMessage} instance from the item {@link Element} data.
     * The root of a new SOAP envelope is an {@link Element} defined and has a
     * name as the name of an {@link jigsaw.ws.Operation} request allowed by a
     * {@link jigsaw.ws.PortType} used by a port.
     * 
     * @see jigsaw.ws.Operation
     * @see jigsaw.ws.PortType
     * 
     * @param operation
     *            the qualified name of the root element of the body
     * @param value
     *            the value of the element contains all data to marshall
     * @param headers
     *            the headers to add into the message, could be <tt>null</tt>
     * 
     * @return the {@link SOAPMessage}, never <tt>null</tt>
     * @throws SOAPException
     */
    public static SOAPMessage marshallMessage(QName operation, Element value, List<Header> headers)
            throws SOAPException {
        MessageFactory factory = MessageFactory.newInstance();
        SOAPMessage message = factory.createMessage();
        SOAPPart part = message.getSOAPPart();
        SOAPEnvelope envelope = part.getEnvelope();
        // Headers are added only when a list is given; null adds no header part at all.
        if (headers != null) {
            SOAPHeader soapHeader = envelope.getHeader();
            if (soapHeader == null) {
                soapHeader = envelope.addHeader();
            }
            SOAPFactory soapFactory = SOAPFactory.newInstance();
            for (Header header : headers) {
                QName headerQName = header.getQname();
                Name headerName =
                        soapFactory.createName(headerQName.getLocalPart(), headerQName.getPrefix(),
                                headerQName.getNamespaceURI());
                SOAPHeaderElement headerElement = soapHeader.addHeaderElement(headerName);
                // Each header carries its own mustUnderstand flag.
                headerElement.setMustUnderstand(header.isMustUnderstand());
                // A header with children gets one text-only element per child; its own text is
                // written only when it has no children.
                if (header.hasChildren()) {
                    for (Header child : header.getChildren()) {
                        QName childQName = child.getQname();
                        Name childName =
                                soapFactory.createName(childQName.getLocalPart(),
                                        childQName.getPrefix(), childQName.getNamespaceURI());
                        SOAPElement childElement = soapFactory.createElement(childName);
                        childElement.addTextNode(child.getText());
                        headerElement.addChildElement(childElement);
                    }
                } else {
                    headerElement.addTextNode(header.getText());
                }
            }
        }
        SOAPBody body = envelope.getBody();
        /*
         * Add the body contents
         */
        createSOAPMessage(body, operation, value, true);
        // Commits the built parts so the message can be sent.
        message.saveChanges();
        return message;
    }

    /**
     * Add the data of an {@link Element} as a child of a SOAP element,
     * recursively with its children.
     * 
     * @param element
     *            root element of a part of a new SOAP message
     * @param name
     *            qualified name of the current element to construct for a SOAP
     *            message
     * @param value
     *            the origin data to create into a new SOAP message
     * @param root
     *            mark of the root element that has special handling
     * @throws SOAPException
     *             if a mapping was unsuccessful
     */
    private static void createSOAPMessage(SOAPElement element, QName name, Element value,
            boolean root) throws SOAPException {
        // A null value is allowed only for the root, which becomes an empty element; a null
        // non-root child would fail at the getForm call.
        if (root && value == null) {
            element.addChildElement(name);
        } else {
            boolean qualified = false;
            if (value.getForm() != null) {
                qualified = value.getForm().equalsIgnoreCase("qualified");
            }
            SOAPElement current =
                    !root && !qualified ? element.addChildElement(name.getLocalPart()) : element
                            .addChildElement(name);
            if (value.hasChildren()) {
                for (Element child : value.getChildren()) {
                    QName child_name =
                            new QName(name.getNamespaceURI(), child.getName(), name.getPrefix());
                    createSOAPMessage(current, child_name, child, false);
                }
            } else {
                // A dimensioned element is expanded only when it has no child nodes yet; an empty
                // list adds no text, leaving a single empty element.
                if (!current.hasChildNodes() && value.getDimension() > 0) {
                    if (value.getValue() instanceof List) {
                        List list = (List) value.getValue();
                        if (list.size() > 0) {
                            current.addTextNode(list.get(0).toString());
                            for (int counter = 1; counter < list.size(); counter++) {
                                // Repeated values become sibling elements of the same name on the
                                // parent element, not children of current: a list ["a","b","c"]
                                // yields three sibling elements, the first reusing current.
                                SOAPElement _element =
                                        qualified ? element.addChildElement(name) : element
                                                .addChildElement(name.getLocalPart());
                                _element.addTextNode(list.get(counter).toString());
                            }
                        }
                    } else if (value.getValue() != null) {
                        current.addTextNode(value.getValue().toString());
                    }
                } else if (value.getValue() != null) {
                    current.addTextNode(value.getValue().toString());
                }
            }
        }
    }

    /**
     * Process a {@link SOAPMessage} and returns the data of this message as a
     * new {@link jigsaw.ws.Element}.
     * 
     * @param element
     *            the expected element describing the data of the message
     * @param message
     *            the message contains all input data
     * @return a new {@link jigsaw.ws.Element} instance contains all processed
     *         data from the <tt>message</tt>, it could be <tt>null</tt>
     * @throws SOAPException
     */
    public static Element unmarshallMessage(Element element, SOAPMessage message)
            throws SOAPException {
        SOAPPart part = message.getSOAPPart();
        SOAPEnvelope envelope = part.getEnvelope();
        SOAPBody body = envelope.getBody();

        Node node = body.getFirstChild();
        // In the WRAPPED style the first body child is the wrapper, so the data starts one level
        // deeper; an empty body makes getFirstChild return null here and this line throws.
        if (element.getStyle() == Style.WRAPPED)
            node = node.getFirstChild();
        if (node == null) {
            // there are no items
            return null;
        }
        Element raw = createElement(node);
        List<Element> rawChildren = raw.getChildren();
        // Maps each child name to its positions in raw, so repeated names can be grouped, e.g.
        // children a,b,a give a->[0,2], b->[1].
        Map<String, List<Integer>> registry = new HashMap<>();
        for (int counter = 0; counter < rawChildren.size(); counter++) {
            Element child = rawChildren.get(counter);
            String name = child.getName();
            if (!registry.containsKey(name)) {
                List<Integer> list = new ArrayList<>();
                list.add(counter);
                registry.put(name, list);
            } else {
                registry.get(name).add(counter);
            }
        }
        // a copy of the 'raw' element that receives the fixed children
        Element fixed = new Element(raw);
        // a new list of children
        List<Element> fixedChildren = new ArrayList<>();
        // iterate on keys of the 'registry'
        for (String key : registry.keySet()) {
            // the first item in the group from 'raw'
            Element child = rawChildren.get(registry.get(key).get(0).intValue());
            // the group of elements of the same name in the 'raw'
            if (registry.get(key).size() > 1) {
                // the list of items in the current group
                List<Element> groupChildren = new ArrayList<>();
                for (Integer integer : registry.get(key)) {
                    int index = integer;
                    Element elementOfGroup = new Element(rawChildren.get(index));
                    groupChildren.add(elementOfGroup);
                }
                // A group copies its first member and holds every same-named member as children,
                // including that first one.
                Element groupedElement = new Element(child);
                groupedElement.setChildren(groupChildren);
                fixedChildren.add(groupedElement);
            }
            // a single item, grouped only if the expected item has a dimension
            else {
                // take the element for a default value of the item
                Element expected = element.getElement(child.getName());
                if (expected.getDimension() == 0) {
                    fixedChildren.add(child);
                } else {
                    // the list of items in the current group
                    List<Element> groupChildren = new ArrayList<>();
                    groupChildren.add(child);
                    Element singleton = new Element(child);
                    singleton.setChildren(groupChildren);
                    fixedChildren.add(singleton);
                }
            }
        }
        fixed.setChildren(fixedChildren);
        return fixed;
    }

    /**
     * Process a xml node and returns the data of this node as a new instance of
     * the {@link Element} with children filled by the data of the
     * <tt>node</tt>.
     * 
     * @param node
     *            the xml node to process
     * @return the instance of {@link Element}
     */
    private static Element createElement(Node node) {
        Element element = new Element();
        if (node.getNodeType() == Node.TEXT_NODE) {
            // A text node takes its parent's local name, so the value is reported under the
            // enclosing element's name.
            element.setName(node.getParentNode().getLocalName());
            element.setValue(node.getNodeValue());
            element.setNil(Nil.FALSE);
        } else {
            NodeList nodes = node.getChildNodes();
            List<Element> children = new ArrayList<>();
            for (int counter = 0; counter < nodes.getLength(); counter++) {
                Node child = nodes.item(counter);
                if (child != null) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        // Adjacent text siblings are joined into one value and child is advanced
                        // past them, so the loop does not visit them again.
                        StringBuilder cdata = new StringBuilder();
                        cdata.append(child.getNodeValue());
                        Node sibling = null;
                        while ((sibling = child.getNextSibling()) != null
                                && sibling.getNodeType() == Node.TEXT_NODE) {
                            cdata.append(sibling.getNodeValue());
                            child = sibling;
                            counter++;
                        }
                        // This writes the joined text back into the last text node of the DOM,
                        // changing the message being read.
                        child.setNodeValue(cdata.toString());
                        children.add(createElement(child));
                    } else {
                        NodeList childNodes = child.getChildNodes();
                        if (childNodes.getLength() == 0) {
                            Element cchild = createElement(child);
                            cchild.setNil(Nil.FALSE);
                            NamedNodeMap attributes = child.getAttributes();
                            if (attributes != null) {
                                Node cc =
                                        attributes.getNamedItemNS(w3orgInstanceNamespaceURI, "nil");
                                // An empty element is nil only when xsi:nil is "true", compared
                                // without case; otherwise it is marked not nil.
                                if (cc != null && cc.getNodeValue().equalsIgnoreCase("true")) {
                                    cchild.setNil(Nil.TRUE);
                                }
                            }
                            children.add(cchild);
                        } else {
                            // Text content yields a value child; on the first non-text grandchild
                            // the value children already added for it are dropped, the whole child
                            // is converted recursively and the scan stops, so it is added once.
                            int start = children.size();
                            for (int index = 0; index < childNodes.getLength(); index++) {
                                Node grandChild = childNodes.item(index);
                                if (grandChild != null
                                        && grandChild.getNodeType() == Node.TEXT_NODE) {
                                    children.add(createElement(grandChild));
                                } else {
                                    children.subList(start, children.size()).clear();
                                    Element cchild = createElement(child);
                                    NamedNodeMap attributes = child.getAttributes();
                                    if (attributes != null) {
                                        Node cc =
                                                attributes.getNamedItemNS(w3orgInstanceNamespaceURI,
                                                        "nil");
                                        if (cc != null && cc.getNodeValue().equalsIgnoreCase("true")) {
                                            cchild.setNil(Nil.TRUE);
                                        }
                                    }
                                    children.add(cchild);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A null item from the NodeList keeps its position as a null child.
                    children.add(null);
                }
            }
            element.setChildren(children);
            element.setName(node.getLocalName());
        }
        return element;
    }

    /**
     * Simply print a xml source.
     * 
     * @param source
     *            the xml source
     */
    public static void printXMLFromSource(Source source) {
        String xml = null;
        try {
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, result);
            xml = writer.toString();
            // Closing a StringWriter has no effect; on any failure xml stays null and "null" is
            // printed.
            writer.close();
        } catch (TransformerConfigurationException ex) {
            ex.printStackTrace();
        } catch (TransformerException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println(xml);
    }

    /**
     * Simply print a {@link Node} xml.
     * 
     * @param node
     *            the node to print
     */
    public static void printXMLFromNode(Node node) {
        DOMSource source = new DOMSource(node);
        printXMLFromSource(source);
    }
}
