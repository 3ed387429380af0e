/*
 * Loads a WSDL with wsdl4j, settles on its first service and that service's first port, and
 * indexes the global elements and complex types of every embedded, imported and included schema.
 * The request and response methods find an operation on that port's binding and choose rpc or
 * document style from the SOAP extensions. They then build Element trees by walking the schema
 * DOM: declarations become nodes, complex types and their bases supply children, and a path of
 * types being expanded stops recursive types from looping. The indexes are filled only in the
 * constructor and are read afterwards.
 */
package jigsaw.ws.parser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import jigsaw.ws.Element;
import jigsaw.ws.Style;

import org.w3c.dom.Node;

/**
 * Reads a WSDL 1.1 description (with wsdl4j) and describes the messages of its operations as
 * {@link Element} trees: the root stands for the request or response wrapper and its children for
 * the parts, down to the simple-typed leaves. A repeated element has dimension 1. Each call gives
 * a new tree, so a caller may set values on it.
 */
public class WSDLParser {

    private static final String XSD = Element.w3orgNamespaceURI;

    private final Definition definition;

    private final QName service;

    /**
     * Port name within the service; getOperations and both sequence methods work on this one port.
     */
    private final String port;

    /**
     * Global element and complex type declarations of the schemas, by qualified name.
     */
    private final Map<QName, org.w3c.dom.Element> elements = new HashMap<>();

    /**
     * Keys use the schema's targetNamespace, so a schema without one indexes under the empty
     * namespace. A later schema declaring the same name replaces the earlier entry.
     */
    private final Map<QName, org.w3c.dom.Element> types = new HashMap<>();

    public WSDLParser(URI wsdl) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        definition = reader.readWSDL(wsdl.toString());
        if (definition.getServices().isEmpty()) {
            throw new WSDLException(WSDLException.INVALID_WSDL, "No service in " + wsdl);
        }
        // Services and ports come from maps, so "first" means whatever their iteration order
        // gives. A service without ports makes next throw NoSuchElementException.
        Service first = (Service) definition.getServices().values().iterator().next();
        service = first.getQName();
        port = ((Port) first.getPorts().values().iterator().next()).getName();
        if (definition.getTypes() != null) {
            // One visited set spans all schemas, so a schema imported from several places, or
            // caught in an import cycle, is indexed once.
            Set<Schema> visited = new HashSet<>();
            for (Object extension : definition.getTypes().getExtensibilityElements()) {
                if (extension instanceof Schema) {
                    index((Schema) extension, visited);
                }
            }
        }
    }

    private void index(Schema schema, Set<Schema> visited) {
        // add returns false for a schema that is already indexed; the null check covers references
        // that carry no referenced schema.
        if (schema == null || !visited.add(schema)) {
            return;
        }
        org.w3c.dom.Element root = schema.getElement();
        // Only direct children of the schema are indexed, so local declarations inside complex
        // types cannot be found by name.
        String namespace = root.getAttribute("targetNamespace");
        for (org.w3c.dom.Element child : children(root)) {
            QName name = new QName(namespace, child.getAttribute("name"));
            if (child.getLocalName().equals("element")) {
                elements.put(name, child);
            } else if (child.getLocalName().equals("complexType")) {
                types.put(name, child);
            }
        }
        for (Object imports : schema.getImports().values()) {
            for (Object reference : (Collection<?>) imports) {
                index(((SchemaReference) reference).getReferencedSchema(), visited);
            }
        }
        for (Object reference : schema.getIncludes()) {
            index(((SchemaReference) reference).getReferencedSchema(), visited);
        }
    }

    /**
     * @return the first service of the description
     */
    public QName getService() {
        return service;
    }

    /**
     * @return the first port of the first service
     */
    public String getPort() {
        return port;
    }

    /**
     * @return the location the description was read from
     */
    public URI getBaseURI() {
        return URI.create(definition.getDocumentBaseURI());
    }

    /**
     * @return the port type bound to the given port of the given service, null if there is none
     */
    public QName getPortType(QName service, String port) {
        Binding binding = getBinding(service, port);
        return binding == null ? null : binding.getPortType().getQName();
    }

    /**
     * @return the names of the operations of the first port
     */
    public List<String> getOperations() {
        List<String> operations = new ArrayList<>();
        Binding binding = getBinding(service, port);
        if (binding != null) {
            for (Object operation : binding.getPortType().getOperations()) {
                operations.add(((Operation) operation).getName());
            }
        }
        return operations;
    }

    /**
     * @return the tree of the request of the operation, null for an unknown operation. The root
     *         is WRAPPED for a document operation, BARE for an rpc one.
     */
    public synchronized Element getRequestSequence(String operation) {
        Operation _operation = getOperation(operation);
        if (_operation == null || _operation.getInput() == null) {
            return null;
        }
        // An rpc request always gets a root named after the operation, because toElement never
        // unwraps an rpc message.
        boolean rpc = isRpc(operation);
        Element root = toElement(operation, _operation.getInput().getMessage(), rpc);
        root.setStyle(rpc ? Style.BARE : Style.WRAPPED);
        return root;
    }

    /**
     * @return the tree of the response of the operation, null for an unknown operation. The root is
     *         WRAPPED when the response holds a single, not repeated element, BARE otherwise.
     */
    public synchronized Element getResponseSequence(String operation) {
        Operation _operation = getOperation(operation);
        if (_operation == null || _operation.getOutput() == null) {
            return null;
        }
        // The root is named after the operation plus "Response", so getJob gives getJobResponse. A
        // document message that unwraps to its single element keeps that element's name instead.
        Element root = toElement(operation + "Response", _operation.getOutput().getMessage(), isRpc(operation));
        // For example, a response holding one non-repeated child is WRAPPED, while two children,
        // or one unbounded child, give BARE.
        boolean single = root.hasChildren() && root.getChildren().size() == 1
                && root.getChildren().get(0).getDimension() == 0;
        root.setStyle(single ? Style.WRAPPED : Style.BARE);
        return root;
    }

    private Binding getBinding(QName service, String port) {
        Service _service = definition.getService(service);
        // A missing service or port gives null rather than an exception, and callers treat that as
        // no binding.
        Port _port = _service == null ? null : _service.getPort(port);
        return _port == null ? null : _port.getBinding();
    }

    private Operation getOperation(String operation) {
        Binding binding = getBinding(service, port);
        if (binding == null) {
            return null;
        }
        PortType portType = binding.getPortType();
        // Matches by name only, so among overloaded operations the first one listed wins.
        for (Object candidate : portType.getOperations()) {
            if (((Operation) candidate).getName().equals(operation)) {
                return (Operation) candidate;
            }
        }
        return null;
    }

    private boolean isRpc(String operation) {
        Binding binding = getBinding(service, port);
        // The binding-level style is the default, and an operation-level style overrides it. With
        // neither set, the operation counts as document style.
        String style = null;
        for (Object extension : binding.getExtensibilityElements()) {
            if (extension instanceof SOAPBinding) {
                style = ((SOAPBinding) extension).getStyle();
            } else if (extension instanceof SOAP12Binding) {
                style = ((SOAP12Binding) extension).getStyle();
            }
        }
        // Null input and output names select the operation by its name alone.
        BindingOperation bindingOperation = binding.getBindingOperation(operation, null, null);
        if (bindingOperation != null) {
            for (Object extension : bindingOperation.getExtensibilityElements()) {
                if (extension instanceof SOAPOperation && ((SOAPOperation) extension).getStyle() != null) {
                    style = ((SOAPOperation) extension).getStyle();
                } else if (extension instanceof SOAP12Operation && ((SOAP12Operation) extension).getStyle() != null) {
                    style = ((SOAP12Operation) extension).getStyle();
                }
            }
        }
        return "rpc".equalsIgnoreCase(style);
    }

    /**
     * A document message of one element part is that element; otherwise the parts are the
     * children of a root of the given name.
     */
    private Element toElement(String name, Message message, boolean rpc) {
        List<?> parts = message.getOrderedParts(null);
        // For example, a document response whose one part refers to the element getJobResponse
        // becomes that element's tree, named by its declaration rather than by the name argument.
        if (!rpc && parts.size() == 1 && ((Part) parts.get(0)).getElementName() != null) {
            QName elementName = ((Part) parts.get(0)).getElementName();
            return toElement(elements.get(elementName), elementName.getNamespaceURI(), new HashSet<>());
        }
        Element root = new Element(name, null, "unqualified", null, 0);
        List<Element> children = new ArrayList<>();
        for (Object _part : parts) {
            Part part = (Part) _part;
            if (part.getElementName() != null) {
                // Each part starts with a fresh path, since recursion only has to stop within one
                // branch.
                children.add(toElement(elements.get(part.getElementName()),
                        part.getElementName().getNamespaceURI(), new HashSet<>()));
            } else {
                Element child = new Element(part.getName(), null, "unqualified", part.getTypeName(), 0);
                // A type-based part takes its children from the complex type index. A simple XSD
                // type has no entry there, so the part stays a leaf.
                addChildren(child, types.get(part.getTypeName()), new HashSet<>());
                children.add(child);
            }
        }
        root.setChildren(children);
        return root;
    }

    /**
     * Describes an element declaration; types already being described are not entered again.
     */
    private Element toElement(org.w3c.dom.Element declaration, String namespace, Set<QName> path) {
        // A ref declaration takes the referenced global element's description but its own
        // maxOccurs, since the occurrence is set where the reference is used.
        if (declaration.hasAttribute("ref")) {
            QName reference = resolve(declaration, declaration.getAttribute("ref"));
            Element element = toElement(elements.get(reference), reference.getNamespaceURI(), path);
            element.setDimension(dimension(declaration));
            return element;
        }
        String name = declaration.getAttribute("name");
        // Global declarations are qualified. Local ones follow their form attribute, or else the
        // schema's elementFormDefault, and are unqualified when neither is set.
        boolean global = declaration.getParentNode().getLocalName().equals("schema");
        String form = declaration.getAttribute("form");
        if (form.isEmpty()) {
            form = global ? "qualified" : schemaOf(declaration).getAttribute("elementFormDefault");
        }
        Element element = new Element(name, null, form.isEmpty() ? "unqualified" : form, null, dimension(declaration));
        if (declaration.hasAttribute("type")) {
            QName type = resolve(declaration, declaration.getAttribute("type"));
            element.setType(type);
            // Children are expanded only for named non-XSD complex types that are not already on
            // the path. A recursive type such as Node containing Node therefore stops at the inner
            // Node, which stays a typed leaf.
            if (!XSD.equals(type.getNamespaceURI()) && types.containsKey(type) && !path.contains(type)) {
                // The path is copied so that sibling branches do not see each other's types.
                Set<QName> _path = new HashSet<>(path);
                _path.add(type);
                addChildren(element, types.get(type), _path);
            }
        } else {
            org.w3c.dom.Element anonymous = first(declaration, "complexType");
            // An anonymous complex type is named after the element in the given namespace. A
            // declaration with neither a type attribute nor a complexType child is treated as
            // xsd:string.
            element.setType(anonymous != null ? new QName(namespace, name) : new QName(XSD, "string"));
            addChildren(element, anonymous, path);
        }
        return element;
    }

    /**
     * Adds the elements of a complex type (its base type first) as children.
     */
    private void addChildren(Element element, org.w3c.dom.Element complexType, Set<QName> path) {
        if (complexType == null) {
            return;
        }
        // Appends to any children already present rather than replacing them.
        List<Element> children = element.getChildren() == null ? new ArrayList<>() : element.getChildren();
        collect(complexType, children, path);
        element.setChildren(children);
    }

    private void collect(org.w3c.dom.Element node, List<Element> children, Set<QName> path) {
        for (org.w3c.dom.Element child : children(node)) {
            String kind = child.getLocalName();
            if (kind.equals("element")) {
                // Local elements take the namespace of the schema that declares them.
                children.add(toElement(child, schemaOf(child).getAttribute("targetNamespace"), path));
            } else if (kind.equals("extension") || kind.equals("restriction")) {
                QName base = resolve(child, child.getAttribute("base"));
                // The base type's elements come first, then the derived type's own. A base that is
                // on the path or missing from the index, such as an XSD simple type, adds nothing.
                if (types.containsKey(base) && !path.contains(base)) {
                    collect(types.get(base), children, path);
                }
                collect(child, children, path);
            } else if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice")
                    || kind.equals("complexContent")) {
                // Model groups and complexContent only hold other declarations, so they are
                // descended into; attributes, annotations and other children are skipped.
                collect(child, children, path);
            }
        }
    }

    private static long dimension(org.w3c.dom.Element declaration) {
        String max = declaration.getAttribute("maxOccurs");
        // An absent maxOccurs or a value of 1 gives 0; unbounded or any number above 1 gives 1, so
        // "5" gives 1. A non-numeric value makes parseLong throw NumberFormatException.
        return (max.equals("unbounded") || (!max.isEmpty() && Long.parseLong(max) > 1)) ? 1 : 0;
    }

    private static QName resolve(org.w3c.dom.Element context, String prefixed) {
        int colon = prefixed.indexOf(':');
        // An unprefixed name looks up the default namespace through a null prefix. For example,
        // "xsd:string" splits into the prefix xsd and the local part string.
        String prefix = colon < 0 ? null : prefixed.substring(0, colon);
        return new QName(context.lookupNamespaceURI(prefix), prefixed.substring(colon + 1));
    }

    private static org.w3c.dom.Element schemaOf(org.w3c.dom.Element node) {
        Node current = node;
        // Climbs to the nearest enclosing schema element; the result is null when the node lies
        // outside any schema.
        while (current != null && !"schema".equals(current.getLocalName())) {
            current = current.getParentNode();
        }
        return (org.w3c.dom.Element) current;
    }

    private static org.w3c.dom.Element first(org.w3c.dom.Element node, String localName) {
        for (org.w3c.dom.Element child : children(node)) {
            if (child.getLocalName().equals(localName)) {
                return child;
            }
        }
        return null;
    }

    private static List<org.w3c.dom.Element> children(org.w3c.dom.Element node) {
        List<org.w3c.dom.Element> result = new ArrayList<>();
        // Only element nodes are kept, so text, comments and whitespace between declarations are
        // skipped.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                result.add((org.w3c.dom.Element) child);
            }
        }
        return result;
    }
}
