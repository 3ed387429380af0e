/*
 * Routes incoming WfLogSrv requests to the methods of a subclass. _invoke finds the operation
 * index in the static _methods table, reads at most one string argument and makes the call. Each
 * reply is created empty because no operation returns data. The _this methods narrow this
 * servant's object reference through WfLogSrvHelper.
 */
package diet.corba;

public abstract class WfLogSrvPOA extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler,diet.corba.WfLogSrvOperations
{
  /**
   * Filled once in the static block, and the integers must match the case labels below; for
   * example "ping" maps to 5.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable();
  static
  {
    _methods.put("setWf", new java.lang.Integer(0));
    _methods.put("nodeIsDone", new java.lang.Integer(1));
    _methods.put("nodeIsRunning", new java.lang.Integer(2));
    _methods.put("nodeIsStarting", new java.lang.Integer(3));
    _methods.put("nodeIsWaiting", new java.lang.Integer(4));
    _methods.put("ping", new java.lang.Integer(5));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer)_methods.get(method);
    // An unknown name throws BAD_OPERATION before the input stream is touched.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue())
    {
       case 0:  // setWf
       {
				java.lang.String workflow_description = _input.read_string();
				this.setWf(workflow_description);
				// The reply is created only after setWf returns, so an exception from setWf leaves
				// out unset.
				out = handler.createReply();
				break;
			}


       case 1:  // nodeIsDone
       {
				java.lang.String node_id = _input.read_string();
				this.nodeIsDone(node_id);
				out = handler.createReply();
				break;
			}


       case 2:  // nodeIsRunning
       {
				java.lang.String node_id = _input.read_string();
				this.nodeIsRunning(node_id);
				out = handler.createReply();
				break;
			}


       case 3:  // nodeIsStarting
       {
				java.lang.String node_id = _input.read_string();
				this.nodeIsStarting(node_id);
				out = handler.createReply();
				break;
			}


       case 4:  // nodeIsWaiting
       {
				java.lang.String node_id = _input.read_string();
				this.nodeIsWaiting(node_id);
				out = handler.createReply();
				break;
			}


       case 5:  // ping
       {
				// ping reads no arguments and sends an empty reply.
				this.ping();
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
    "IDL:WfLogSrv:1.0"};

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // A copy is returned so callers cannot change the shared id array.
    return (String[])__ids.clone();
  }

  public WfLogSrv _this()
  {
    return WfLogSrvHelper.narrow(super._this_object());
  }

  public WfLogSrv _this(org.omg.CORBA.ORB orb)
  {
    return WfLogSrvHelper.narrow(super._this_object(orb));
  }

}
