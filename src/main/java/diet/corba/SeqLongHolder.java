/*
 * Carries an int array as an out or inout parameter. Reading, writing and the TypeCode come from
 * SeqLongHelper.
 */
package diet.corba;

public final class SeqLongHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null by default, and the constructor stores the caller's array reference as it is.
   */
  public int[] value = null;

  public SeqLongHolder()
  {
  }

  public SeqLongHolder(int[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqLongHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqLongHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqLongHelper.type();
  }
}
