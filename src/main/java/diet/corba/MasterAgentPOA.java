/*
 * Server-side base for MasterAgent servants. The ORB gives _invoke an operation name; the methods
 * table turns it into a case number, the case unmarshals arguments from _input in wire order,
 * calls the abstract operation and marshals its result, plus any out parameter, into a reply from
 * handler. Both MasterAgent's own operations and every inherited Agent operation are dispatched
 * here, and __ids makes the servant answer to both repository ids.
 */
package diet.corba;

public abstract class MasterAgentPOA
	extends org.omg.PortableServer.Servant
	implements MasterAgentOperations,
		org.omg.CORBA.portable.InvokeHandler
{
	/**
	 * Cases 0 to 6 are MasterAgent's own operations and 7 to 12 the inherited Agent ones; the
	 * numbers must match the switch labels in _invoke.
	 */
	private static java.util.Hashtable	methods = new java.util.Hashtable();
	static
	{
		methods.put("submit",new java.lang.Integer(0));
		methods.put("get_session_num",new java.lang.Integer(1));
		methods.put("get_data_id",new java.lang.Integer(2));
		methods.put("dataLookUp",new java.lang.Integer(3));
		methods.put("get_data_arg",new java.lang.Integer(4));
		methods.put("diet_free_pdata",new java.lang.Integer(5));
		methods.put("getProfiles",new java.lang.Integer(6));
		methods.put("agentSubscribe",new java.lang.Integer(7));
		methods.put("serverSubscribe",new java.lang.Integer(8));
		methods.put("addServices",new java.lang.Integer(9));
		methods.put("getResponse",new java.lang.Integer(10));
		methods.put("ping",new java.lang.Integer(11));
		methods.put("getHostname",new java.lang.Integer(12));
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
			case 0: // submit
			{
				corba_pb_desc_t pb_profile = corba_pb_desc_tHelper.read(_input);
				// max_srv travels as an unsigned long in a signed int, so 4294967295 would arrive
				// as -1.
				int _max_srv = _input.read_ulong();
				corba_response_t r = null;
				r = submit(pb_profile,_max_srv);
				out = handler.createReply();
				corba_response_tHelper.write(out,r);
			}
			break;

			case 1: // get_session_num
			{
				int r = 0;
				r = get_session_num();
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 2: // get_data_id
			{
				java.lang.String r = null;
				r = get_data_id();
				out = handler.createReply();
				out.write_string(r);
			}
			break;

			case 3: // dataLookUp
			{
				java.lang.String id = _input.read_string();
				int r = 0;
				r = dataLookUp(id);
				out = handler.createReply();
				// The count goes back as an unsigned long, unlike the signed long used for the
				// other int results.
				out.write_ulong(r);
			}
			break;

			case 4: // get_data_arg
			{
				java.lang.String argID = _input.read_string();
				corba_data_desc_t r = null;
				r = get_data_arg(argID);
				out = handler.createReply();
				corba_data_desc_tHelper.write(out,r);
			}
			break;

			case 5: // diet_free_pdata
			{
				java.lang.String argID = _input.read_string();
				int r = 0;
				r = diet_free_pdata(argID);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 6: // getProfiles
			{
				// The servant sets length.value through this holder; if it leaves it alone, 0 goes
				// back.
				org.omg.CORBA.IntHolder length = new org.omg.CORBA.IntHolder();
				corba_profile_desc_t[] r = null;
				r = getProfiles(length);
				out = handler.createReply();
				SeqCorbaProfileDesc_tHelper.write(out,r);
				// The out parameter follows the return value on the wire, so the sequence must be
				// written before length.
				out.write_long(length.value);
			}
			break;

			case 7: // agentSubscribe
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

			case 8: // serverSubscribe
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

			case 9: // addServices
			{
				// Like max_srv, the id is an unsigned long held in a signed int.
				int	myID = _input.read_ulong();
				corba_profile_desc_t[] services = SeqCorbaProfileDesc_tHelper.read(_input);
				int r = 0;
				r = addServices(myID,services);
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 10: // getResponse
			{
				corba_response_t resp = corba_response_tHelper.read(_input);
				getResponse(resp);
				// getResponse returns void, so the reply has no body.
				out = handler.createReply();
			}
			break;

			case 11: // ping
			{
				int r = 0;
				r = ping();
				out = handler.createReply();
				out.write_long(r);
			}
			break;

			case 12: // getHostname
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
	 * Lists MasterAgent then Agent, so this servant passes _is_a checks for both ids.
	 */
	private static String[] __ids = { "IDL:MasterAgent:1.0","IDL:Agent:1.0" };

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		// A copy keeps callers from changing the static array.
		return(String[])__ids.clone();
	}

	public MasterAgent _this()
	{
		// Obtains a reference to this servant from the ORB runtime and narrows it to MasterAgent.
		return MasterAgentHelper.narrow(super._this_object());
	}

	public MasterAgent _this(org.omg.CORBA.ORB orb)
	{
		return MasterAgentHelper.narrow(super._this_object(orb));
	}

} // class MasterAgentPOA
