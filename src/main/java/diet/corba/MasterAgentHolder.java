/*
 * Carries one MasterAgent reference as a CORBA out or inout argument; value starts null, and
 * _read, _write and _type all defer to MasterAgentHelper.
 */
package diet.corba;

public final class MasterAgentHolder
	implements org.omg.CORBA.portable.Streamable
{
	public MasterAgent value = null;

	public MasterAgentHolder() {}

	public MasterAgentHolder(MasterAgent initial) { value = initial; }

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = MasterAgentHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		MasterAgentHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return MasterAgentHelper.type();
	}
} // class MasterAgentHolder
