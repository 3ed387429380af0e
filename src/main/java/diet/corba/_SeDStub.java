/*
 * Sends SeD operations to a remote object through the ORB: ping, request notification, contract
 * checking, solve-time update, and synchronous and asynchronous solving. Each method opens a
 * two-way request, writes its arguments in declaration order, invokes it, then reads the result
 * followed by any inout values. The two holder-based methods send the holder's current value and
 * overwrite it from the reply only after the result is read. Errors follow one pattern: a user
 * exception becomes MARSHAL carrying its id, a remarshal signal repeats the call, and finally
 * releases the reply stream.
 */
package diet.corba;

/**
 * Client-side proxy for SeD: each operation marshals its arguments in IDL order, sends the request
 * and reads the result, then the out and inout values, from the reply.
 */
public class _SeDStub extends org.omg.CORBA.portable.ObjectImpl implements diet.corba.SeD
{

  public int ping ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Passing true asks for a reply, so _invoke waits for the server to answer.
      org.omg.CORBA.portable.OutputStream $out = _request ("ping", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The interface declares no user exceptions, so any that arrive are reported as MARSHAL with
      // their repository id.
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB asked for a resend; the call repeats with no retry limit.
      return ping ();
    } finally {
        _releaseReply ($in);
    }
  } // ping

  public void getRequest (diet.corba.corba_request_t req)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getRequest", true);
      // Only the request struct is sent; the empty reply just confirms completion.
      diet.corba.corba_request_tHelper.write ($out, req);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      getRequest (req);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // getRequest

  /**
   * estimation is inout: the holder's current value is sent and then replaced with the server's
   * value from the reply, so the holder and its value must both be set before the call.
   */
  public int checkContract (diet.corba.corba_estimation_tHolder estimation, diet.corba.corba_pb_desc_t pb)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("checkContract", true);
      diet.corba.corba_estimation_tHelper.write ($out, estimation.value);
      diet.corba.corba_pb_desc_tHelper.write ($out, pb);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      // Read after the result because inout values follow it in the reply; if an exception is
      // thrown first, the holder keeps the value it had on entry.
      estimation.value = diet.corba.corba_estimation_tHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return checkContract (estimation, pb);
    } finally {
        _releaseReply ($in);
    }
  } // checkContract

  public void updateTimeSinceLastSolve ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("updateTimeSinceLastSolve", true);
      // Sends no arguments and reads nothing back.
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      updateTimeSinceLastSolve ();
      return;
    } finally {
        _releaseReply ($in);
    }
  } // updateTimeSinceLastSolve

  /**
   * pb is inout: the profile in the holder is sent after the path string, and on success it is
   * replaced by the profile the server returns.
   */
  public int solve (String path, diet.corba.corba_profile_tHolder pb)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("solve", true);
      $out.write_string (path);
      diet.corba.corba_profile_tHelper.write ($out, pb.value);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      // The returned profile replaces the caller's object inside the holder rather than updating
      // it in place.
      pb.value = diet.corba.corba_profile_tHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return solve (path, pb);
    } finally {
        _releaseReply ($in);
    }
  } // solve

  /**
   * The profile is passed by value, not through a holder, so nothing comes back; the request is
   * still two-way, so the call waits for the server's acknowledgement.
   */
  public void solveAsync (String path, diet.corba.corba_profile_t pb, String volatileclientPtr)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("solveAsync", true);
      $out.write_string (path);
      diet.corba.corba_profile_tHelper.write ($out, pb);
      // The final string goes on the wire as the last argument, after the path and the profile.
      $out.write_string (volatileclientPtr);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      solveAsync (path, pb, volatileclientPtr);
      return;
    } finally {
        _releaseReply ($in);
    }
  } // solveAsync

  /**
   * Only the SeD id is listed, so this stub claims no base interface.
   */
  private static String[] __ids = {
    "IDL:SeD:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so callers cannot alter the shared static array.
    return (String[])__ids.clone ();
  }

} // class _SeDStub
