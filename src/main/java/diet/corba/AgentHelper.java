/*
 * Moves Agent references between Java and CORBA form: onto and off portable streams, into and out
 * of Any values, and from a plain CORBA object to the Agent type. read and extract both end in
 * narrow, so every unmarshalled reference is type-checked. _id feeds both the lazily built
 * TypeCode and the _is_a test.
 */
package diet.corba;

public abstract class AgentHelper
{
	private static String	_id = "IDL:Agent:1.0";

	public static void insert(org.omg.CORBA.Any a, Agent that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static Agent extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		// Built once on first call and then cached; synchronized keeps two threads from both
		// creating it.
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc
				(id(), "Agent");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static Agent read(org.omg.CORBA.portable.InputStream istream)
	{
		return narrow(istream.read_Object(diet.corba._AgentStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, Agent value)
	{
		ostream.write_Object(value);
	}

	public static Agent narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof Agent)
					return(Agent)obj;
		else if (!obj._is_a(id()))
					throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_AgentStub stub = new _AgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

	public static Agent unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof Agent)
					return(Agent)obj;
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_AgentStub stub = new _AgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

} // class AgentHelper
