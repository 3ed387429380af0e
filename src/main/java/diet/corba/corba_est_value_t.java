/*
 * Groups two shorts, v_tag and v_idx, with a double v_value; all start at zero, and the
 * constructor sets each from its argument.
 */
package diet.corba;

public final class corba_est_value_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public short v_tag = 0;
  public short v_idx = 0;
  public double v_value = 0.0;

  public corba_est_value_t ()
  {
  }

  public corba_est_value_t (
    short _v_tag,
    short _v_idx,
    double _v_value)
  {
    v_tag = _v_tag;
    v_idx = _v_idx;
    v_value = _v_value;
  }

}
