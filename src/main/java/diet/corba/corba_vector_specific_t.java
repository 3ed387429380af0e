/*
 * Holds one int named size, zero after the default constructor and set directly by the other.
 */
package diet.corba;

public final class corba_vector_specific_t implements org.omg.CORBA.portable.IDLEntity {
    public int size = (int) 0;

    public corba_vector_specific_t() {
    }

    public corba_vector_specific_t(int _size) {
        size = _size;
    } // ctor
} // class corba_vector_specific_t
