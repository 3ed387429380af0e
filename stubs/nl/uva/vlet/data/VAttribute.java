/*
 * Stand-in for the VL-e toolkit's VAttribute (not served by any registry): a named string setting
 * of a server.
 */
package nl.uva.vlet.data;

public class VAttribute {

    private final String name;
    private final String value;

    public VAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return "STRING";
    }
}
