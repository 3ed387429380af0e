/*
 * Agent reference type: its operations plus the CORBA object and IDL entity bases.
 */
package diet.corba;

public interface Agent
	extends AgentOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity
{
} // interface Agent
