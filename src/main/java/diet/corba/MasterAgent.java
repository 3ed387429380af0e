/*
 * Remote reference type for a master agent, extending the common Agent interface.
 */
package diet.corba;

public interface MasterAgent
	extends MasterAgentOperations,
		Agent,
		org.omg.CORBA.portable.IDLEntity
{
} // interface MasterAgent
