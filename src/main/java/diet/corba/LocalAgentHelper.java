/*
 * LocalAgent reference type: local-agent operations layered on the Agent interface.
 */
package diet.corba;

/**
 * Moves LocalAgent references between Java and CORBA form: marshalling on portable streams,
 * packing into Any values, and narrowing a generic CORBA object. read unmarshals with
 * _LocalAgentStub as the stub class and then narrows, and insert and extract go through write and
 * read, so every path ends in the same stream calls.
 */
public abstract class LocalAgentHelper
{
	private static String	_id = "IDL:LocalAgent:1.0";

	public static void insert(org.omg.CORBA.Any a, LocalAgent that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static LocalAgent extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		// Lazily built on first call and cached; synchronized so concurrent callers share one
		// TypeCode from the singleton ORB.
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc
				(id(), "LocalAgent");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static LocalAgent read(org.omg.CORBA.portable.InputStream istream)
	{
		return narrow(istream.read_Object(diet.corba._LocalAgentStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, LocalAgent value)
	{
		ostream.write_Object(value);
	}

	public static LocalAgent narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof LocalAgent)
					return(LocalAgent)obj;
		else if (!obj._is_a(id()))
					throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_LocalAgentStub stub = new _LocalAgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

	/**
	 * Skips the _is_a check, so any non-null ObjectImpl is wrapped as a LocalAgent stub without a
	 * remote call.
	 */
	public static LocalAgent unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof LocalAgent)
					return(LocalAgent)obj;
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_LocalAgentStub stub = new _LocalAgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

} // class LocalAgentHelper
