/*
 * Carries two int codes, base_type and type, which stay 0 until the constructor or a caller sets
 * them.
 */
package diet.corba;

public final class corba_arg_desc_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public int base_type = 0;
  public int type = 0;

  public corba_arg_desc_t ()
  {
  }

  public corba_arg_desc_t (
    int _base_type,
    int _type)
  {
    base_type = _base_type;
    type = _type;
  }

}
