/*
 * Streamable holder for one corba_scalar_specific_t. value starts null unless passed to the
 * constructor; _read replaces it via corba_scalar_specific_tHelper, which also encodes it in
 * _write and supplies the TypeCode.
 */
package diet.corba;

public final class corba_scalar_specific_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_scalar_specific_t value = null;

    public corba_scalar_specific_tHolder() {
    }

    public corba_scalar_specific_tHolder(corba_scalar_specific_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_scalar_specific_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_scalar_specific_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_scalar_specific_tHelper.type();
    }
}
