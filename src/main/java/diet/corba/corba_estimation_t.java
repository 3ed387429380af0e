/*
 * Wraps an array of corba_est_value_t, which is null until set; the constructor stores the array
 * reference it is given.
 */
package diet.corba;

public final class corba_estimation_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /** 
       * list of estimation values
       */
  public corba_est_value_t[] estValues = null;

  public corba_estimation_t ()
  {
  }

  public corba_estimation_t (
    corba_est_value_t[] _estValues)
  {
    estValues = _estValues;
  }

}
