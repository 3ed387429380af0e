/*
 * Client stub for the Agent interface. Every operation asks for a reply and converts any user
 * exception into a MARSHAL system exception carrying the reported repository id. A remarshal
 * request makes the operation call itself again with the same arguments. The reply stream is
 * released in a finally block on every path. The only shared state is the static repository id
 * list.
 */
package diet.corba;

/**
 * Client-side proxy for Agent: each operation marshals its arguments in IDL order, sends the request
 * and reads the result, then the out and inout values, from the reply.
 */
public class _AgentStub extends org.omg.CORBA.portable.ObjectImpl implements diet.corba.Agent
{

  public int agentSubscribe (diet.corba.Agent me, String hostname, diet.corba.corba_profile_desc_t[] services)
  {
    // $in stays null until a reply or exception stream is obtained, so the finally block may
    // release nothing when sending fails earlier.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag means a reply is expected. _invoke blocks until that reply arrives and
      // returns the stream the long result is read from.
      org.omg.CORBA.portable.OutputStream $out = _request ("agentSubscribe", true);
      // Arguments go in declaration order: the subscribing agent's reference, its host name, then
      // the length-prefixed service profiles.
      diet.corba.AgentHelper.write ($out, me);
      $out.write_string (hostname);
      diet.corba.SeqCorbaProfileDesc_tHelper.write ($out, services);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return agentSubscribe (me, hostname, services);
    } finally {
        _releaseReply ($in);
    }
  } // agentSubscribe

  public int serverSubscribe (diet.corba.SeD me, String hostname, diet.corba.corba_profile_desc_t[] services)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("serverSubscribe", true);
      diet.corba.SeDHelper.write ($out, me);
      $out.write_string (hostname);
      diet.corba.SeqCorbaProfileDesc_tHelper.write ($out, services);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return serverSubscribe (me, hostname, services);
    } finally {
        _releaseReply ($in);
    }
  } // serverSubscribe

  public int addServices (int myID, diet.corba.corba_profile_desc_t[] services)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("addServices", true);
      // The id is marshalled as an unsigned long, while the result is read back as a signed long.
      $out.write_ulong (myID);
      diet.corba.SeqCorbaProfileDesc_tHelper.write ($out, services);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return addServices (myID, services);
    } finally {
        _releaseReply ($in);
    }
  } // addServices

  public void getResponse (diet.corba.corba_response_t resp)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Although nothing is returned, a reply is still awaited, so the call completes only after
      // the agent answers.
      org.omg.CORBA.portable.OutputStream $out = _request ("getResponse", true);
      diet.corba.corba_response_tHelper.write ($out, resp);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      getResponse (resp);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // getResponse

  public int ping ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ping", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return ping ();
    } finally {
        _releaseReply ($in);
    }
  } // ping

  public String getHostname ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getHostname", true);
      $in = _invoke ($out);
      String $result = $in.read_string ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getHostname ();
    } finally {
        _releaseReply ($in);
    }
  } // getHostname

  private static String[] __ids = {
    "IDL:Agent:1.0"};

  public String[] _ids ()
  {
    // A copy is returned so callers cannot alter the shared static id array.
    return (String[])__ids.clone ();
  }

} // class _AgentStub
