/*
 * Streamable holder for one corba_request_t. _read replaces value with what corba_request_tHelper
 * decodes, _write passes the current value to that helper, and _type returns its TypeCode.
 */
package diet.corba;

public final class corba_request_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_request_t value = null;

    public corba_request_tHolder() {
    }

    public corba_request_tHolder(corba_request_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_request_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_request_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_request_tHelper.type();
    }
}
