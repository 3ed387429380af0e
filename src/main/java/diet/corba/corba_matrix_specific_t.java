/*
 * Carries three ints, nb_r, nb_c and order, all zero by default; the constructor assigns them as
 * given without checking their values.
 */
package diet.corba;

public final class corba_matrix_specific_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /** 
       * Number of rows
       */
  public int nb_r = 0;
  /** 
       * Number of columns
       */
  public int nb_c = 0;
  public int order = 0;

  public corba_matrix_specific_t ()
  {
  }

  public corba_matrix_specific_t (
    int _nb_r,
    int _nb_c,
    int _order)
  {
    nb_r = _nb_r;
    nb_c = _nb_c;
    order = _order;
  }

}
