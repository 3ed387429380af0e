/*
 * Combines a String idNumber with a kleenexFlag dataCopy and an occupationFlag state; all three
 * start null, and the constructor assigns them as given.
 */
package diet.corba;

public final class corba_data_id_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public String idNumber = null;
  public kleenexFlag dataCopy = null;
  public occupationFlag state = null;

  public corba_data_id_t ()
  {
  }

  public corba_data_id_t (
    String _idNumber,
    kleenexFlag _dataCopy,
    occupationFlag _state)
  {
    idNumber = _idNumber;
    dataCopy = _dataCopy;
    state = _state;
  }

}
