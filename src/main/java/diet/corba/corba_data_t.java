/*
 * Couples a corba_data_desc_t with a raw byte array; both start null, and the constructor keeps
 * the references it receives.
 */
package diet.corba;

public final class corba_data_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public corba_data_desc_t desc = null;
  public byte[] value = null;

  public corba_data_t ()
  {
  }

  public corba_data_t (
    corba_data_desc_t _desc,
    byte[] _value)
  {
    desc = _desc;
    value = _value;
  }

}
