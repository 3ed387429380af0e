/*
 * Holder that lets a corba_response_t travel as a Streamable. Reading, writing and the TypeCode
 * all come from corba_response_tHelper, and _read always stores a newly decoded object.
 */
package diet.corba;

public final class corba_response_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_response_t value = null;

    public corba_response_tHolder() {
    }

    public corba_response_tHolder(corba_response_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_response_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_response_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_response_tHelper.type();
    }
}
