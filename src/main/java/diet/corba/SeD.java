/*
 * Remote reference type for SeD, combining SeDOperations with the CORBA object base.
 */
package diet.corba;

public interface SeD
	extends SeDOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity
{
} // interface SeD
