/*
 * Pair of float fields r and i, both zero after the default constructor.
 */
package diet.corba;

public final class corba_scomplex_t implements org.omg.CORBA.portable.IDLEntity {
    public float r = (float) 0;
    public float i = (float) 0;

    public corba_scomplex_t() {
    }

    public corba_scomplex_t(float _r, float _i) {
        r = _r;
        i = _i;
    } // ctor
} // class corba_scomplex_t
