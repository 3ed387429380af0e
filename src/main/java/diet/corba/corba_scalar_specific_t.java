/*
 * Wraps a single CORBA Any, so the scalar it carries can be any type its Any TypeCode names.
 */
package diet.corba;

public final class corba_scalar_specific_t implements org.omg.CORBA.portable.IDLEntity {
    public org.omg.CORBA.Any value = null;

    public corba_scalar_specific_t() {
    }

    public corba_scalar_specific_t(org.omg.CORBA.Any _value) {
        value = _value;
    } // ctor
} // class corba_scalar_specific_t
