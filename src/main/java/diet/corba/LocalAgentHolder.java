/*
 * Carries one LocalAgent reference as a CORBA out or inout argument; value starts null, and _read,
 * _write and _type all defer to LocalAgentHelper.
 */
package diet.corba;

public final class LocalAgentHolder
	implements org.omg.CORBA.portable.Streamable
{
	public LocalAgent value = null;

	public LocalAgentHolder() {}

	public LocalAgentHolder(LocalAgent initial) { value = initial; }

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = LocalAgentHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		LocalAgentHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return LocalAgentHelper.type();
	}
} // class LocalAgentHolder
