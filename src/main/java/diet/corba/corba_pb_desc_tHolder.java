/*
 * Streamable wrapper that carries one corba_pb_desc_t between calls, delegating reading, writing
 * and TypeCode lookup to corba_pb_desc_tHelper. _read replaces value with a newly decoded
 * instance.
 */
package diet.corba;

public final class corba_pb_desc_tHolder implements org.omg.CORBA.portable.Streamable {
    public corba_pb_desc_t value = null;

    public corba_pb_desc_tHolder() {
    }

    public corba_pb_desc_tHolder(corba_pb_desc_t initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = corba_pb_desc_tHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        corba_pb_desc_tHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return corba_pb_desc_tHelper.type();
    }
}
