/*
 * Holder carrying one corba_scomplex_t as a Streamable. _read installs a record decoded by
 * corba_scomplex_tHelper, _write encodes the current one through it, and _type returns its
 * TypeCode.
 */
package diet.corba;

public final class corba_scomplex_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_scomplex_t value = null;

    public corba_scomplex_tHolder() {
    }

    public corba_scomplex_tHolder(corba_scomplex_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_scomplex_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_scomplex_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_scomplex_tHelper.type();
    }
}
