/*
 * Reports workflow progress to a remote log server through the ORB. Every operation is two-way but
 * returns nothing: it writes at most one string, invokes, and treats a normal reply as
 * confirmation. setWf passes the workflow description, and the node operations each pass one node
 * id to mark that node as starting, running, waiting or done. Errors follow one pattern: a user
 * exception becomes MARSHAL carrying its id, a remarshal signal repeats the call, and finally
 * releases the reply stream.
 */
package diet.corba;

/**
 * Client-side proxy for WfLogSrv: each operation marshals its arguments in IDL order, sends the request
 * and reads the result, then the out and inout values, from the reply.
 */
public class _WfLogSrvStub extends org.omg.CORBA.portable.ObjectImpl implements diet.corba.WfLogSrv
{

  public void setWf (String workflow_description)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Passing true makes the call wait for the server to reply, even though no result is read.
      org.omg.CORBA.portable.OutputStream $out = _request ("setWf", true);
      // The whole workflow description goes as a single IDL string.
      $out.write_string (workflow_description);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The interface declares no user exceptions, so any that arrive are reported as MARSHAL with
      // their repository id.
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB asked for a resend; the call repeats with no retry limit.
      setWf (workflow_description);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // setWf

  /**
   * The node-status operations below share this layout: one node id string in, an empty reply out,
   * differing only in the operation name sent.
   */
  public void nodeIsDone (String node_id)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("nodeIsDone", true);
      $out.write_string (node_id);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      nodeIsDone (node_id);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // nodeIsDone

  public void nodeIsRunning (String node_id)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("nodeIsRunning", true);
      $out.write_string (node_id);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      nodeIsRunning (node_id);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // nodeIsRunning

  public void nodeIsStarting (String node_id)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("nodeIsStarting", true);
      $out.write_string (node_id);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      nodeIsStarting (node_id);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // nodeIsStarting

  public void nodeIsWaiting (String node_id)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("nodeIsWaiting", true);
      $out.write_string (node_id);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      nodeIsWaiting (node_id);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // nodeIsWaiting

  /**
   * Unlike the other operations here, this sends no arguments; returning normally only shows that
   * the server answered.
   */
  public void ping ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ping", true);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      ping ();
      return;
    } finally {
        _releaseReply ($in);
    }
  } // ping

  /**
   * Only the WfLogSrv id is listed, so this stub claims no base interface.
   */
  private static String[] __ids = {
    "IDL:WfLogSrv:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so callers cannot alter the shared static array.
    return (String[])__ids.clone ();
  }

} // class _WfLogSrvStub
