/*
 * Streamable holder for one corba_string_specific_t. value is null until set or read; _read
 * replaces it with what corba_string_specific_tHelper decodes, and that helper also handles _write
 * and _type.
 */
package diet.corba;

public final class corba_string_specific_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_string_specific_t value = null;

    public corba_string_specific_tHolder() {
    }

    public corba_string_specific_tHolder(corba_string_specific_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_string_specific_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_string_specific_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_string_specific_tHelper.type();
    }
}
