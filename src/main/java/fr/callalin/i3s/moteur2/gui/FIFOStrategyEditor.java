/*
 * Strategy options panel with one bandwidth field whose value is applied to every link in the
 * inherited links collection. setBandwidth takes the first array entry, sets it on each Link and
 * shows it in the field. saveOptions goes the other way: it parses the field and sets that value
 * on each Link.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.Workflow;

import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class FIFOStrategyEditor extends Strategy {
    /**
     * Last bandwidth applied, whether from setBandwidth or from saveOptions.
     */
    private double bwd;
    private JTextField bwdjTextField;
    private JLabel jLabel3;
        
    public FIFOStrategyEditor(int strategy, Workflow workflow){
        super(strategy, workflow);
        initComponents();
    }

    @Override
    public void setBandwidth(double[] _bwd) {
        // Only _bwd[0] is used; an empty array throws ArrayIndexOutOfBoundsException before any
        // link is changed.
        for(Iterator it = links.iterator(); it.hasNext();)
          ((Link)it.next()).setBandwidth(_bwd[0]);
        bwd = _bwd[0];
        bwdjTextField.setText(Double.toString(_bwd[0]));
       
    }
    
    private void initComponents() {
        jLabel3 = new JLabel();
        bwdjTextField = new JTextField();
        jLabel3.setText("Bandwidth");
        bwdjTextField.setHorizontalAlignment(JTextField.RIGHT);
        // The field shows 10 until setBandwidth or the user changes it.
        bwdjTextField.setText("10");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
                .addComponent(bwdjTextField, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bwdjTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addContainerGap(162, Short.MAX_VALUE))
        );
    }

   @Override
   public void saveOptions() {
       // Non-numeric text makes Double.parseDouble throw NumberFormatException, and then no link
       // is changed.
       bwd = Double.parseDouble(bwdjTextField.getText());    
       for(Iterator it = links.iterator(); it.hasNext();)
          ((Link)it.next()).setBandwidth(bwd);
   }
    
}
