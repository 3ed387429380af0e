/*
 * Pairs an int length with a String param; nothing in this class ties length to the actual length
 * of the string.
 */
package diet.corba;

public final class corba_paramstring_specific_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public int length = 0;
  public String param = null;

  public corba_paramstring_specific_t ()
  {
  }

  public corba_paramstring_specific_t (
    int _length,
    String _param)
  {
    length = _length;
    param = _param;
  }

}
