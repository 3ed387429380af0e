/*
 * Records one worker node's address and login user, plus an availability flag that starts true and
 * changes only through setStatus.
 */
package fr.callalin.i3s.moteur2.vpxi;

public class ComputingNode {
    private String ipAdd;
    private String usr;
    private boolean status;

    public ComputingNode(String _ipAdd, String _usr) {
        this.ipAdd = _ipAdd;
        this.usr = _usr;
        this.status = true;
    }

    public String getIpAdd() {
        return ipAdd;
    }
    
    public boolean isAvailbe(){
        return status;
    }
    public void setStatus(boolean _status){
        status = _status;
    }

    public String getUsr() {
        return usr;
    }
    
    
}
