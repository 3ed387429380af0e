/*
 * Server-side base for Agent: a servant subclass implements AgentOperations, and the ORB hands
 * each incoming request to _invoke with the operation name. _invoke looks the name up in the
 * static methods table, unmarshals the arguments from _input in the order clients write them,
 * calls the matching abstract method, then writes its result into a reply from handler. __ids
 * tells the POA which repository ids the servant answers to, and _this turns the servant into a
 * typed Agent reference.
 */
package diet.corba;

public abstract class AgentPOA
	extends org.omg.PortableServer.Servant
	implements AgentOperations,
		org.omg.CORBA.portable.InvokeHandler
{
	/**
	 * Maps operation names to switch cases; the numbers must match the case labels in _invoke, and
	 * the table is filled once when the class loads.
	 */
	private static java.util.Hashtable	methods = new java.util.Hashtable();
	static
	{
		methods.put("agentSubscribe",new java.lang.Integer(0));
		methods.put("serverSubscribe",new java.lang.Integer(1));
		methods.put("addServices",new java.lang.Integer(2));
		methods.put("getResponse",new java.lang.Integer(3));
		methods.put("ping",new java.lang.Integer(4));
		methods.put("getHostname",new java.lang.Integer(5));
	}
	public org.omg.CORBA.portable.OutputStream _invoke(java.lang.String method,
		org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
	{
		org.omg.CORBA.portable.OutputStream out = null;
		java.lang.Integer methodIndex = (java.lang.Integer)methods.get(method);
		if (methodIndex == null)
			throw new org.omg.CORBA.BAD_OPERATION(0,
				org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		switch (methodIndex.intValue())
		{
			case 0: // agentSubscribe
			{
				Agent	me = AgentHelper.read(_input);
				java.lang.String hostname = _input.read_string();
				corba_profile_desc_t[] services = SeqCorbaProfileDesc_tHelper.read(_input);
				int r = 0;
				r = agentSubscribe(me,hostname,services);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 1: // serverSubscribe
			{
				SeD	me = SeDHelper.read(_input);
				java.lang.String hostname = _input.read_string();
				corba_profile_desc_t[] services = SeqCorbaProfileDesc_tHelper.read(_input);
				int r = 0;
				r = serverSubscribe(me,hostname,services);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 2: // addServices
			{
				// read_ulong returns a Java int, so an id above 2147483647 arrives negative, e.g.
				// 4294967295 becomes -1.
				int	myID = _input.read_ulong();
				corba_profile_desc_t[] services = SeqCorbaProfileDesc_tHelper.read(_input);
				int r = 0;
				r = addServices(myID,services);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 3: // getResponse
			{
				corba_response_t resp = corba_response_tHelper.read(_input);
				getResponse(resp);
				// getResponse returns void, so the reply carries no body.
				out = handler.createReply();
			}
			break;

			case 4: // ping
			{
				int r = 0;
				r = ping();
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 5: // getHostname
			{
				java.lang.String r = null;
				r = getHostname();
				out = handler.createReply();
				out.write_string(r);
			}
			break;

			default:
				throw new org.omg.CORBA.BAD_OPERATION(0,org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
		return out;
	}

	private static String[] __ids = { "IDL:Agent:1.0" };

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		// Returns a copy so a caller cannot change the shared static array.
		return(String[])__ids.clone();
	}

	public Agent _this()
	{
		return AgentHelper.narrow(super._this_object());
	}

	public Agent _this(org.omg.CORBA.ORB orb)
	{
		return AgentHelper.narrow(super._this_object(orb));
	}

} // class AgentPOA
