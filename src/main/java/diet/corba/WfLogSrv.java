/*
 * Typed WfLogSrv reference that combines its operations with CORBA Object behaviour.
 */
package diet.corba;

public interface WfLogSrv extends diet.corba.WfLogSrvOperations,org.omg.CORBA.Object,org.omg.CORBA.portable.IDLEntity
{
}
