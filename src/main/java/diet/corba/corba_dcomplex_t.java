/*
 * Pairs two doubles, r and i, which are 0.0 by default and are set directly by the two-argument
 * constructor.
 */
package diet.corba;

public final class corba_dcomplex_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /** 
       * Real part
       */
  public double r = 0.0;
  /** 
       * Imaginary part
       */
  public double i = 0.0;

  public corba_dcomplex_t ()
  {
  }

  public corba_dcomplex_t (
    double _r,
    double _i)
  {
    r = _r;
    i = _i;
  }

}
