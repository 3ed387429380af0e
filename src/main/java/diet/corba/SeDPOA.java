/*
 * Dispatches incoming SeD requests to the SeDOperations methods of a subclass. _invoke looks up
 * the operation name in the static _methods table, reads the arguments from the request stream in
 * declared order and calls the method. It then writes the int result and any holder contents into
 * the reply. The _this methods get this servant's object reference and narrow it through
 * SeDHelper.
 */
package diet.corba;

public abstract class SeDPOA extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler,diet.corba.SeDOperations
{
  /**
   * Filled once in the static block, and each integer must match a case label in _invoke; for
   * example "solve" maps to 4.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable();
  static
  {
    _methods.put("ping", new java.lang.Integer(0));
    _methods.put("getRequest", new java.lang.Integer(1));
    _methods.put("checkContract", new java.lang.Integer(2));
    _methods.put("updateTimeSinceLastSolve", new java.lang.Integer(3));
    _methods.put("solve", new java.lang.Integer(4));
    _methods.put("solveAsync", new java.lang.Integer(5));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer)_methods.get(method);
    // An unknown operation name throws BAD_OPERATION before any argument is read.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue())
    {
       case 0:  //ping
       {
				int __result = (int)0;
				__result = this.ping();
				out = handler.createReply();
				out.write_long(__result);
				break;
			}


       case 1:  // getRequest
       {
				diet.corba.corba_request_t req = diet.corba.corba_request_tHelper.read(_input);
				this.getRequest(req);
				out = handler.createReply();
				break;
			}


       case 2:  // checkContract
       {
				// The estimation read from the request goes in through a holder, so checkContract
				// may replace it; the reply then carries the int result followed by the possibly
				// updated estimation.
				diet.corba.corba_estimation_tHolder estimation = new diet.corba.corba_estimation_tHolder();
				estimation.value = diet.corba.corba_estimation_tHelper.read(_input);
				diet.corba.corba_pb_desc_t pb = diet.corba.corba_pb_desc_tHelper.read(_input);
				int __result = (int)0;
				__result = this.checkContract(estimation, pb);
				out = handler.createReply();
				out.write_long(__result);
				diet.corba.corba_estimation_tHelper.write(out, estimation.value);
				break;
			}


       case 3:  // updateTimeSinceLastSolve
       {
				this.updateTimeSinceLastSolve();
				out = handler.createReply();
				break;
			}


       case 4:  // solve
       {
				// Arguments are read in signature order, the path string and then the profile,
				// because reading them in any other order would misread the stream.
				String path = _input.read_string();
				diet.corba.corba_profile_tHolder pb = new diet.corba.corba_profile_tHolder();
				pb.value = diet.corba.corba_profile_tHelper.read(_input);
				int __result = (int)0;
				__result = this.solve(path, pb);
				out = handler.createReply();
				out.write_long(__result);
				diet.corba.corba_profile_tHelper.write(out, pb.value);
				break;
			}


       case 5:  // solveAsync
       {
				// No result is written here, so the reply carries only the fact that solveAsync
				// returned.
				String path = _input.read_string();
				diet.corba.corba_profile_t pb = diet.corba.corba_profile_tHelper.read(_input);
				java.lang.String volatileclientPtr = _input.read_string();
				this.solveAsync(path, pb, volatileclientPtr);
				out = handler.createReply();
				break;
			}

       // Reached only if _methods holds an index that has no case here.
       default:
          throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  }

  private static String[] __ids =
  {
    "IDL:SeD:1.0"};

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // Returns a copy so callers cannot change the shared id array.
    return (String[])__ids.clone();
  }

  public SeD _this()
  {
    return SeDHelper.narrow(super._this_object());
  }

  public SeD _this(org.omg.CORBA.ORB orb)
  {
    return SeDHelper.narrow(super._this_object(orb));
  }

}
