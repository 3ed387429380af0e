/*
 * Holds a double array as a Streamable for out and inout parameters. SeqDoubleHelper decodes into
 * value, encodes from it and gives the TypeCode.
 */
package diet.corba;

public final class SeqDoubleHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null at first, and the constructor keeps the caller's array reference.
   */
  public double[] value = null;

  public SeqDoubleHolder()
  {
  }

  public SeqDoubleHolder(double[] initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = diet.corba.SeqDoubleHelper.read(istream);
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    diet.corba.SeqDoubleHelper.write(ostream, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return diet.corba.SeqDoubleHelper.type();
  }
}
