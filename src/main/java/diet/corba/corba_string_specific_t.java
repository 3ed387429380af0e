/*
 * Holds one int named length, which is zero after the default constructor.
 */
package diet.corba;

public final class corba_string_specific_t implements org.omg.CORBA.portable.IDLEntity {
    public int length = (int) 0;

    public corba_string_specific_t() {
    }

    public corba_string_specific_t(int _length) {
        length = _length;
    } // ctor
} // class corba_string_specific_t
