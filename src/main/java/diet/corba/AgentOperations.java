/*
 * Declares the operations every agent servant and stub offers; LocalAgentOperations and
 * MasterAgentOperations extend it, and the POA dispatchers call these after unmarshalling the
 * arguments.
 */
package diet.corba;

public interface AgentOperations
{
	public int agentSubscribe
		(Agent agent, java.lang.String hostname, corba_profile_desc_t[] services);

	public int serverSubscribe
		(SeD server, java.lang.String hostname, corba_profile_desc_t[] services);

	public int addServices
		(int id, corba_profile_desc_t[] services);

	public void getResponse
		(corba_response_t resp);

	public int ping();

	public java.lang.String getHostname();

} // interface AgentOperations
