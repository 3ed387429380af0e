/*
 * Carries a WfLogSrv reference as an out or inout argument. _read, _write and _type all use
 * WfLogSrvHelper, and value stays null until it is assigned or read.
 */
package diet.corba;

public final class WfLogSrvHolder implements org.omg.CORBA.portable.Streamable
{
	public diet.corba.WfLogSrv value = null;

	public WfLogSrvHolder()
	{
	}

	public WfLogSrvHolder(diet.corba.WfLogSrv initialValue)
	{
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream istream)
	{
		// Replaces value with the reference that WfLogSrvHelper reads and narrows.
		value = diet.corba.WfLogSrvHelper.read(istream);
	}

	public void _write(org.omg.CORBA.portable.OutputStream ostream)
	{
		diet.corba.WfLogSrvHelper.write(ostream, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return diet.corba.WfLogSrvHelper.type();
	}

}
