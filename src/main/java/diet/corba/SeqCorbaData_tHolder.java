/*
 * Holds an array of corba_data_t for out and inout arguments. Decoding, encoding and the TypeCode
 * all come from SeqCorbaData_tHelper.
 */
package diet.corba;

public final class SeqCorbaData_tHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null by default, and _read overwrites it with a new array each time.
   */
  public diet.corba.corba_data_t[] value = null;

  public SeqCorbaData_tHolder()
  {
  }

  public SeqCorbaData_tHolder(diet.corba.corba_data_t[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqCorbaData_tHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqCorbaData_tHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqCorbaData_tHelper.type();
  }
}
