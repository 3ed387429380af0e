/*
 * Sends MasterAgent operations to a remote object through the ORB. It covers problem submission,
 * session and data-id queries, data lookup and release, and profile listing, plus the
 * subscription, response and ping operations that also appear on other agents. Every method
 * follows one path: open a two-way request, write the arguments in declaration order, invoke, then
 * read the result and any out values from the reply in that order. Failures are handled the same
 * way throughout: a user exception becomes MARSHAL with its id, a remarshal signal repeats the
 * call, and finally releases the reply stream.
 */
package diet.corba;

/**
 * Client-side proxy for MasterAgent: each operation marshals its arguments in IDL order, sends the request
 * and reads the result, then the out and inout values, from the reply.
 */
public class _MasterAgentStub extends org.omg.CORBA.portable.ObjectImpl implements diet.corba.MasterAgent
{

  /**
   * Writes the problem description struct and then the server limit, and decodes the whole
   * response struct from the reply through its helper.
   */
  public diet.corba.corba_response_t submit (diet.corba.corba_pb_desc_t pb_profile, int max_srv)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("submit", true);
      diet.corba.corba_pb_desc_tHelper.write ($out, pb_profile);
      // max_srv is sent as an unsigned long, so a negative Java int reaches the server as a large
      // value; for example, -1 arrives as 4294967295.
      $out.write_ulong (max_srv);
      $in = _invoke ($out);
      diet.corba.corba_response_t $result = diet.corba.corba_response_tHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The reply named a user exception that this interface does not declare, so its repository
      // id is carried in a system MARSHAL exception instead.
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB requested a resend; the call repeats with the same arguments, and there is no
      // bound on how many times this can happen.
      return submit (pb_profile, max_srv);
    } finally {
        // Releases the reply stream on every exit path, including after a MARSHAL is thrown.
        _releaseReply ($in);
    }
  } // submit

  /**
   * Sends no arguments and reads back a single signed long.
   */
  public int get_session_num ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("get_session_num", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return get_session_num ();
    } finally {
        _releaseReply ($in);
    }
  } // get_session_num

  /**
   * Sends no arguments; the reply holds one string, which is returned as read.
   */
  public String get_data_id ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("get_data_id", true);
      $in = _invoke ($out);
      String $result = $in.read_string ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return get_data_id ();
    } finally {
        _releaseReply ($in);
    }
  } // get_data_id

  public int dataLookUp (String id)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The id string is the only argument; the reply holds the unsigned lookup result.
      org.omg.CORBA.portable.OutputStream $out = _request ("dataLookUp", true);
      $out.write_string (id);
      $in = _invoke ($out);
      // The reply is an unsigned long placed in a Java int: values up to 2147483647 come back
      // unchanged, while 4294967295 comes back as -1, so a negative result here stands for a large
      // unsigned value.
      int $result = $in.read_ulong ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return dataLookUp (id);
    } finally {
        _releaseReply ($in);
    }
  } // dataLookUp

  /**
   * Sends the argument id string and decodes a full data description struct from the reply.
   */
  public diet.corba.corba_data_desc_t get_data_arg (String argID)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("get_data_arg", true);
      $out.write_string (argID);
      $in = _invoke ($out);
      diet.corba.corba_data_desc_t $result = diet.corba.corba_data_desc_tHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return get_data_arg (argID);
    } finally {
        _releaseReply ($in);
    }
  } // get_data_arg

  /**
   * Sends the argument id string and returns the server's signed long status.
   */
  public int diet_free_pdata (String argID)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("diet_free_pdata", true);
      $out.write_string (argID);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return diet_free_pdata (argID);
    } finally {
        _releaseReply ($in);
    }
  } // diet_free_pdata

  /**
   * length is an out parameter: its incoming value is never sent, and the holder must be non-null
   * because the count from the reply is stored in it.
   */
  public diet.corba.corba_profile_desc_t[] getProfiles (org.omg.CORBA.IntHolder length)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getProfiles", true);
      $in = _invoke ($out);
      diet.corba.corba_profile_desc_t[] $result = diet.corba.SeqCorbaProfileDesc_tHelper.read ($in);
      // Out values follow the result in the reply, so the sequence must be read before the count;
      // the holder is only updated when the call succeeds.
      length.value = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A resend reuses the same holder, which has not been written yet because the remarshal
      // signal arrives before any reply is read.
      return getProfiles (length);
    } finally {
        _releaseReply ($in);
    }
  } // getProfiles

  public int agentSubscribe (diet.corba.Agent me, String hostname, diet.corba.corba_profile_desc_t[] services)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Writes the agent reference, then the hostname, then the profile sequence, the order the
      // server reads them in.
      org.omg.CORBA.portable.OutputStream $out = _request ("agentSubscribe", true);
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
      // Same layout as agentSubscribe, except that the first value is written as a SeD reference.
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
      // myID is written as an unsigned long with the same bits, so -1 reaches the server as
      // 4294967295.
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
      org.omg.CORBA.portable.OutputStream $out = _request ("getResponse", true);
      diet.corba.corba_response_tHelper.write ($out, resp);
      // Nothing is read back; a normal return only confirms that the server handled the response.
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
      // Sends no arguments; the reply carries only a signed long.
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
      // Sends no arguments and returns the single string in the reply.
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

  /**
   * Repository ids this stub claims, most derived first: MasterAgent and then its Agent base.
   */
  private static String[] __ids = {
    "IDL:MasterAgent:1.0", 
    "IDL:Agent:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so callers cannot alter the shared static array.
    return (String[])__ids.clone ();
  }

} // class _MasterAgentStub
