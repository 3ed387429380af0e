package diet.corba;

/**
 * Extends Agent, so it can be passed wherever an Agent is expected.
 */
public interface LocalAgent
	extends LocalAgentOperations,
		Agent,
		org.omg.CORBA.portable.IDLEntity
{
} // interface LocalAgent
