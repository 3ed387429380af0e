/*
 * Moves MasterAgent references between Java and CORBA form: stream marshalling, packing into Any
 * values, and narrowing a generic CORBA object. read unmarshals with _MasterAgentStub as the stub
 * class and narrows the result, while insert and extract route through write and read. _id
 * supplies both the cached TypeCode and the id tested by _is_a.
 */
package diet.corba;

public abstract class MasterAgentHelper
{
	private static String	_id = "IDL:MasterAgent:1.0";

	public static void insert(org.omg.CORBA.Any a, MasterAgent that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static MasterAgent extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		// Created on the first call and reused after; synchronized so only one TypeCode is built
		// even under concurrent calls.
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc
				(id(), "MasterAgent");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static MasterAgent read(org.omg.CORBA.portable.InputStream istream)
	{
		return narrow(istream.read_Object(diet.corba._MasterAgentStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, MasterAgent value)
	{
		ostream.write_Object(value);
	}

	public static MasterAgent narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof MasterAgent)
					return(MasterAgent)obj;
		else if (!obj._is_a(id()))
					throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_MasterAgentStub stub = new _MasterAgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

	public static MasterAgent unchecked_narrow(org.omg.CORBA.Object obj)
	{
		// Like narrow but without _is_a, so no remote check is made and any non-null ObjectImpl
		// becomes a stub.
		if (obj == null)
			return null;
		else if (obj instanceof MasterAgent)
					return(MasterAgent)obj;
		else
		{
			org.omg.CORBA.portable.Delegate dele = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_MasterAgentStub stub = new _MasterAgentStub();
			stub._set_delegate(dele);
			return stub;
		}
	}

} // class MasterAgentHelper
