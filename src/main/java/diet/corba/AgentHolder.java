/*
 * Wraps one Agent reference so it can travel as a CORBA out or inout argument; value starts null,
 * and reading, writing and the TypeCode all delegate to AgentHelper.
 */
package diet.corba;

public final class AgentHolder
	implements org.omg.CORBA.portable.Streamable
{
	public Agent value = null;

	public AgentHolder() {}

	public AgentHolder(Agent initial) { value = initial; }

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = AgentHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		AgentHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return AgentHelper.type();
	}
} // class AgentHolder
