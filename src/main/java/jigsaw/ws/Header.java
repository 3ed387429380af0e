package jigsaw.ws;

import java.util.List;

import javax.xml.namespace.QName;

public class Header {

    private QName qname;
    private String text;
    private boolean mustUnderstand;
    private List<Header> children;

    public Header() {
        // Only this constructor sets a default qualified name; the other constructors leave
        // mustUnderstand at its field default, false.
        qname = new QName("http://jigsaw.example/jigsaw", "HEAD", "jigsaw");
        mustUnderstand = false;
    }

    public Header(String localPart) {
        // A QName built from a local part alone has an empty namespace URI.
        qname = new QName(localPart);
    }

    public Header(QName qname) {
        this.qname = qname;
    }

    /**
     * @return the qname
     */
    public QName getQname() {
        return qname;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the mustUnderstand
     */
    public boolean isMustUnderstand() {
        return mustUnderstand;
    }

    /**
     * @param mustUnderstand the mustUnderstand to set
     */
    public void setMustUnderstand(boolean mustUnderstand) {
        this.mustUnderstand = mustUnderstand;
    }

    /**
     * @return the children
     */
    public List<Header> getChildren() {
        return children;
    }

    /**
     * @param children the children to set
     */
    public void setChildren(List<Header> children) {
        this.children = children;
    }

    public boolean hasChildren() {
        // Null and empty children lists both report no children.
        return (children != null) ? !children.isEmpty() : false;
    }
}
