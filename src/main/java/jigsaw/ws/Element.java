package jigsaw.ws;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Encapsulates an XML Structure element friendly manipulation.
 */
public class Element {

    public static final String w3orgNamespaceURI = "http://www.w3.org/2001/XMLSchema";
    public static final String arrayNamespaceURI = "http://jaxb.dev.java.net/array";
    private String name;
    private Object value;
    private String form;
    private QName type;
    private long dimension;
    private Nil nil;
    private Style style;
    private List<Element> children;

    /**
     * <code>Element</code> default constructor.
     */
    public Element() {
        children = null;
        nil = Nil.UNDEFINED;
        // Both markers start as UNDEFINED so an unset nil or style can be told apart from an
        // explicit choice.
        style = style.UNDEFINED;
    }

    /**
     * <code>Element</code> full initializator construtor.
     * @param name element name
     * @param value element value
     * @param form element form
     * @param type element type 
     * @param dimension element dimension
     */
    public Element(String name, Object value, String form, QName type, long dimension) {
        // Calling this() gives the full constructor the same UNDEFINED nil and style defaults.
        this();
        this.name = name;
        this.value = value;
        this.form = form;
        this.type = type;
        this.dimension = dimension;
    }

    /**
     * Copy constructor.
     * @param element The element to be copied
     */
    public Element(Element element) {
        this.name = element.name;
        this.value = element.value;
        this.form = element.form;
        this.type = element.type;
        this.dimension = element.dimension;
        this.nil = element.nil;
        // The children list is shared, not duplicated: adding to or removing from it is seen
        // through both elements.
        this.children = element.children;
        this.style = element.style;
    }

    /**
     * Retuns the value of the element, which is an <code>Object</code> instance.
     * @return The value of the element
     */
    public Object getValue() {
        return value;
    }

    /**
     * Returns the element dimension.
     * @return The element dimension.
     */
    public long getDimension() {
        return dimension;
    }

    /**
     * Sets the element dimension.
     * @param dimension The value to be set to the Element dimension.
     */
    public void setDimension(long dimension) {
        this.dimension = dimension;
    }

    /**
     * Returns the element name.
     * @return The element name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the element name.
     * @param name The value to be set to the element name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the element type.
     * @return The element type.
     */
    public QName getType() {
        return type;
    }

    /**
     * Sets the element type.
     * @param type The value to be set to the element type.
     */
    public void setType(QName type) {
        this.type = type;
    }

    /**
     * Sets the element value
     * @param value The Object instance to be set to the element value.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Retuns the element form.
     * @return The element form.
     */
    public String getForm() {
        return form;
    }

    /**
     * Sets the element form.
     * @param form The value to be set to the element form.
     */
    public void setForm(String form) {
        this.form = form;
    }

    /**
     * Retuns the children elements, which is a List of Element instances.
     * @return The children elements.
     */
    public List<Element> getChildren() {
        return children;
    }

    /**
     * Sets the element children.
     * @param children The value to be set to the element children.
     */
    public void setChildren(List<Element> children) {
        this.children = children;
    }

    /**
     * Retuns true if the element has children.
     * @return true if the element has children; false otherwise.
     */
    public boolean hasChildren() {
        // A null list and an empty list both count as having no children.
        return (children == null) ? false : !children.isEmpty();
    }

    /**
     * Retuns the nil attribute.
     * @return UNDEFINED, TRUE or FALSE.
     */
    public Nil getNil() {
        return nil;
    }

    /**
     * Sets the element nil attribute.
     * @param nil The value to be set to the element nil attribute.
     */
    public void setNil(Nil nil) {
        this.nil = nil;
    }

    /**
     * Returns the style of the element (BARE or WRAPPED).
     * @return The element style.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Sets the element style.
     * @param style The value to be set to the element style.
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Returns a {@link Element} instance whos name is given at the method call, if it is a child
     * or is the instance itself. The call is recursive and applied to the children.
     * @param name The name of the wanted element.
     * @return The element if it apparaitres in the hierarchy of Elements; null
     * otherwise.
     */
    public Element getElement(String name) {
        Element result = null;
        // The search is depth-first, checking this element before its children in list order, so
        // the first match wins when names repeat.
        if (this.name != null && this.name.equals(name)) {
            result = this;
        } else if (hasChildren()) {
            for (Element child : children) {
                // Null children are skipped; result stays null, so the loop moves to the next
                // child.
                if (child != null) {
                    result = child.getElement(name);
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * For arrays, finds the type of the de-arrayified elements.
     * @return the real type of the elements.
     */
    public QName getPrimitiveType() {
        QName result = type;
        // Array types are detected by namespace only; the first child is assumed to exist and to
        // carry the element type, otherwise this throws.
        if (type.getNamespaceURI().equals(arrayNamespaceURI)) {
            // dive in the array to find the type
            result = children.get(0).getPrimitiveType();
        }
        return result;
    }

    /**
     * Sets the value of the properties by applying a method recursively to the children.
     * @param value Map of the name and values of the argument.
     */
    public void setValue(Map<String, Object> value) {
        // Only leaves take values, looked up by their own name; a leaf whose name is missing from
        // the map gets null. Inner elements keep their current value.
        if (children == null) {
            this.value = value.get(name);
        } else {
            for (Element element : children) {
                element.setValue(value);
            }
        }
    }

    /**
     * Returns a flat map <name,type> of the top level element of a document sequence.
     * @return a map of the top level elements with primitive types only.
     */
    public Map<String, QName> getFlatSequence() {
        HashMap<String, QName> result = new HashMap<String, QName>();
        if (children == null) {
            // if it is a primitive type (anySimpleType)
            if (type.getNamespaceURI().equalsIgnoreCase(w3orgNamespaceURI)) {
                result.put(name, type);
            }
        } else {
            // calculates recursively
            for (Element element : children) {
                // Results are merged by name, so a later leaf with a repeated name overwrites an
                // earlier one.
                result.putAll(element.getFlatSequence());
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        if (value == null) {
            if (type == null) {
                buffer.append(name + "\n");
            } else {
                buffer.append(name + ":" + type + "[" + dimension + "]\n");
            }
        } else {
            if (type == null) {
                buffer.append(name + " = " + value + "\n");
            } else {
                buffer.append(name + ":" + type + "[" + dimension + "] = " + value + "\n");
            }
        }
        if (children != null) {
            for (Element child : children) {
                // Children are printed with a tab prefix, but nested levels are not indented
                // deeper.
                buffer.append("\t\t+" + child);
            }
        }
        return buffer.toString();
    }
}
