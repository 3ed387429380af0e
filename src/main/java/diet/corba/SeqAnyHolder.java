/*
 * Passes an array of CORBA Any values as an out or inout parameter. Reading replaces value with
 * the array that SeqAnyHelper decodes, and writing and the TypeCode also come from SeqAnyHelper.
 */
package diet.corba;

public final class SeqAnyHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set or read, and _write hands it to SeqAnyHelper as it is.
   */
  public org.omg.CORBA.Any[] value = null;

  public SeqAnyHolder()
  {
  }

  public SeqAnyHolder(org.omg.CORBA.Any[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqAnyHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqAnyHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqAnyHelper.type();
  }
}
