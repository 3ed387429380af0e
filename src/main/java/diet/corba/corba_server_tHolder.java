/*
 * Holder for one corba_server_t. _read stores what corba_server_tHelper decodes, _write sends the
 * current value through that helper, and _type returns its TypeCode.
 */
package diet.corba;

public final class corba_server_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_server_t value = null;

    public corba_server_tHolder() {
    }

    public corba_server_tHolder(corba_server_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_server_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_server_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_server_tHelper.type();
    }
}
