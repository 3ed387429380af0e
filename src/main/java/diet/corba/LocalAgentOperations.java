/*
 * Adds getRequest to the inherited Agent operations for local agents.
 */
package diet.corba;

public interface LocalAgentOperations
	extends AgentOperations
{
	public void getRequest(corba_request_t req);

} // interface LocalAgentOperations
