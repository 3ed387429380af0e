/*
 * Server-side base for LocalAgent servants: the ORB passes each request's operation name to
 * _invoke, which finds a case number in methods, unmarshals arguments from _input in the order
 * clients write them, calls the abstract operation and builds a reply through handler. It serves
 * getRequest plus all inherited Agent operations, so one servant answers both interfaces.
 */
package diet.corba;

public abstract class LocalAgentPOA
	extends org.omg.PortableServer.Servant
	implements LocalAgentOperations,
		org.omg.CORBA.portable.InvokeHandler
{
	/**
	 * Case numbers differ from AgentPOA because getRequest takes 0 and shifts the rest; they must
	 * stay in step with the switch labels below.
	 */
	private static java.util.Hashtable	methods = new java.util.Hashtable();
	static
	{
		methods.put("getRequest",new java.lang.Integer(0));
		methods.put("agentSubscribe",new java.lang.Integer(1));
		methods.put("serverSubscribe",new java.lang.Integer(2));
		methods.put("addServices",new java.lang.Integer(3));
		methods.put("getResponse",new java.lang.Integer(4));
		methods.put("ping",new java.lang.Integer(5));
		methods.put("getHostname",new java.lang.Integer(6));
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
			case 0: // getRequest
			{
				corba_request_t req = corba_request_tHelper.read(_input);
				getRequest(req);
				// getRequest returns void, so the reply carries no body.
				out = handler.createReply();
			}
			break;

			case 1: // agentSubscribe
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

			case 2: // serverSubscribe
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

			case 3: // addServices
			{
				// The id arrives as an unsigned long read into a signed int, so values above
				// 2147483647 come out negative.
				int	myID = _input.read_ulong();
				corba_profile_desc_t[] services = SeqCorbaProfileDesc_tHelper.read(_input);
				int r = 0;
				r = addServices(myID,services);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 4: // getResponse
			{
				corba_response_t resp = corba_response_tHelper.read(_input);
				getResponse(resp);
				out = handler.createReply();
			}
			break;

			case 5: // ping
			{
				int r = 0;
				r = ping();
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 6: // getHostname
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

	/**
	 * Lists LocalAgent first and Agent second, so the servant satisfies _is_a checks for either
	 * id.
	 */
	private static String[] __ids = { "IDL:LocalAgent:1.0","IDL:Agent:1.0" };

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		// Returns a clone so callers cannot alter the shared array.
		return(String[])__ids.clone();
	}

	public LocalAgent _this()
	{
		// Gets a reference for this servant from the ORB runtime and narrows it to LocalAgent.
		return LocalAgentHelper.narrow(super._this_object());
	}

	public LocalAgent _this(org.omg.CORBA.ORB orb)
	{
		return LocalAgentHelper.narrow(super._this_object(orb));
	}

} // class LocalAgentPOA
