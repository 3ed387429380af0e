/*
 * Pairs an int size with a String path; size starts at 0 and path at null.
 */
package diet.corba;

public final class corba_file_specific_t
    implements org.omg.CORBA.portable.IDLEntity
{
  public int size = 0;
  public String path = null;

  public corba_file_specific_t ()
  {
  }

  public corba_file_specific_t (
    int _size,
    String _path)
  {
    size = _size;
    path = _path;
  }

}
