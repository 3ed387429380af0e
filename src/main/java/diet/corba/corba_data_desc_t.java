/*
 * Groups a corba_data_id_t id, the ints mode and base_type, and a specific value of class type;
 * the four-argument constructor assigns each field as given.
 */
package diet.corba;

public final class corba_data_desc_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public corba_data_id_t id = null;
  public int mode = 0;
  public int base_type = 0;
  public type specific = null;

  public corba_data_desc_t ()
  {
  }

  public corba_data_desc_t (
    corba_data_id_t _id,
    int _mode,
    int _base_type,
    type _specific)
  {
    id = _id;
    mode = _mode;
    base_type = _base_type;
    specific = _specific;
  }

}
