/*
 * Adds data-handling and submission operations to the Agent set; getProfiles returns the profile
 * array and also hands back a length through an IntHolder out parameter.
 */
package diet.corba;

public interface MasterAgentOperations
	extends AgentOperations
{
	public corba_response_t submit(corba_pb_desc_t pb, int max_srv);

	public int get_session_num();

	public java.lang.String get_data_id();

	public int dataLookUp(java.lang.String id);

	public corba_data_desc_t get_data_arg(java.lang.String argID);

	public int diet_free_pdata(java.lang.String argID);

	public corba_profile_desc_t[] getProfiles(org.omg.CORBA.IntHolder length);

} // interface MasterAgentOperations
