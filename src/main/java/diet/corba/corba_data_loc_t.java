package diet.corba;

public final class corba_data_loc_t
    implements org.omg.CORBA.portable.IDLEntity
{
  /** 
       * Identifier of the data
       */
  public String idNumber = null;
  /** 
       * Host of the server managing that data
       */
  public String hostName = null;
  /** 
       * Location of the data on the server side
       */
  public String locationID = null;
  /**
   * Sent as an IDL unsigned long in a Java int, so sizes above Integer.MAX_VALUE show up here as
   * negative numbers.
   */
  public int bytes = 0;

  public corba_data_loc_t ()
  {
  }

  public corba_data_loc_t (
    String _idNumber,
    String _hostName,
    String _locationID,
    int _bytes)
  {
    idNumber = _idNumber;
    hostName = _hostName;
    locationID = _locationID;
    bytes = _bytes;
  }

}
