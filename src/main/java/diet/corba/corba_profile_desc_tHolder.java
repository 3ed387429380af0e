/*
 * Streamable holder for one corba_profile_desc_t. _read overwrites value with a record decoded by
 * corba_profile_desc_tHelper, _write encodes the current value through it, and _type returns that
 * helper's TypeCode.
 */
package diet.corba;

public final class corba_profile_desc_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_profile_desc_t value = null;

    public corba_profile_desc_tHolder() {
    }

    public corba_profile_desc_tHolder(corba_profile_desc_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_profile_desc_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_profile_desc_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_profile_desc_tHelper.type();
    }
}
