/*
 * Carries an SeD reference as an out or inout argument and leaves stream reads, writes and the
 * TypeCode to SeDHelper; value stays null until it is set or read.
 */
package diet.corba;

public final class SeDHolder implements org.omg.CORBA.portable.Streamable
{
	public diet.corba.SeD value = null;

	public SeDHolder()
	{
	}

	public SeDHolder(diet.corba.SeD initialValue)
	{
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream istream)
	{
		value = diet.corba.SeDHelper.read(istream);
	}

	public void _write(org.omg.CORBA.portable.OutputStream ostream)
	{
		diet.corba.SeDHelper.write(ostream, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return diet.corba.SeDHelper.type();
	}

}
