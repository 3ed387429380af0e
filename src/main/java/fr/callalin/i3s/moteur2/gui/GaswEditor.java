/*
 * Panel that edits the descriptor URI of a Gasw processor and rebuilds the processor's ports from
 * the descriptor it points to. When the field loses focus or Enter is typed, parseDescriptor
 * stores a changed URI on the processor and starts a CheckThread, interrupting the previous one.
 * The thread resolves a local file path and parses it into a Description, trying a legacy GASW
 * bundle first. It then removes all edges and ports, adds one port per input or output argument
 * and asks the NodeEditor to refresh. saveOptions separately validates and stores the field's URI,
 * reporting problems in dialogs rather than the warning label.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.io.GaswParser;
import fr.callalin.i3s.moteur2.processor.Gasw;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import jigsaw.databinding.DescriptionFactory;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Description;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;

public class GaswEditor extends ProcessorPanel {
    
    private Gasw processor;
    /**
     * Set by CheckThread: reset to null at the start of each parse attempt and left null when no
     * description could be obtained.
     */
    private Description description = null;
    private NodeEditor nodeEditor;
    /**
     * Most recent background check; a new one replaces it on every changed URI.
     */
    private CheckThread checkThread;
    private JLabel jLabel1;
    private JTextField jTextField1;
    private JLabel warningLabel;
    
    /** Creates new form GaswEditor */
    public GaswEditor(Gasw processor, NodeEditor rootPanel) {
        this.processor = processor;
        nodeEditor = rootPanel;
        
        initComponents();
        
        URI uri = processor.getDescriptor();
        // The field shows the stored descriptor, or stays empty when there is none.
        jTextField1.setText(uri == null ? "" : uri.toString());
    }
    
    @Override
    public void saveOptions() {
        // Empty text or invalid URI syntax only shows a warning, and the stored descriptor stays
        // as it was.
        if(jTextField1.getText().length() == 0)
            JOptionPane.showMessageDialog(this, "Invalid empty GASW URI",
                    "Invalid empty field",
                    JOptionPane.WARNING_MESSAGE);
        else
            try {
                URI uri = new URI(jTextField1.getText());
                processor.setDescriptor(uri);
            } catch (URISyntaxException ex) {
                JOptionPane.showMessageDialog(this,
                        "Invalid URI " + jTextField1.getText(),
                        "Invalid URI",
                        JOptionPane.WARNING_MESSAGE);
            }
    }
    
    private void parseDescriptor() {
        String filepath = jTextField1.getText();
        boolean check = false;
        warningLabel.setText(" ");
        
        if(!"".equals(filepath)) {
            URI uri = processor.getDescriptor();
            // A check runs only when the text differs from the stored URI, so losing focus again
            // on the same text does not reparse, and empty text never starts one.
            if(uri == null || !filepath.equals(uri.toString())) {
                try {
                    uri = new URI(filepath);
                } catch (URISyntaxException ex) {
                    warningLabel.setText("ERROR: Invalid URL");
                    return;
                }
                // The new URI is stored before parsing, so it stays set even if the descriptor
                // then fails to parse.
                processor.setDescriptor(uri);
                check = true;
            }
        }
        
        if(check) {
            // The earlier thread only tests its interrupt flag after a JigsawException, and then
            // returns without touching the label.
            if(checkThread != null)
                checkThread.interrupt();
            checkThread = new CheckThread();
            checkThread.start();
        }
    }
    
    class CheckThread extends Thread {
        @Override
        public void run() {
            warningLabel.setText("GASW parsing in progress...");
            URI uri = null;
            // Verify if the URL is well-formatted.
            try {
                // The field's current text is parsed again here rather than the URI stored by
                // parseDescriptor.
                uri = new URI(jTextField1.getText());
            } catch (URISyntaxException ex) {
                warningLabel.setText("ERROR: Invalid URL");
                return;
            }
            // Extract the local file path if exists.
            String filePath = null;
            // Only a URI with no scheme or a file scheme gives a local path; lfn, http and any
            // other scheme leave filePath null and end with the warning below.
            if (uri.getScheme() == null) {
                filePath = uri.getPath();
            } else if (uri.getScheme().equalsIgnoreCase("file")) {
                filePath = uri.getPath();
            } else if (uri.getScheme().equalsIgnoreCase("lfn")
                        || uri.getScheme().equalsIgnoreCase("http")) {
                // remote schemes are not resolved to a local path
            }
            if (filePath == null) {
                warningLabel.setText("Warning: Cannot parse GASW descriptor (no local file path for " + uri + ")");
                return;
            }

            description = null;
            try {
                GaswParser parser = new GaswParser();
                parser.parse(new File(filePath));
                // The legacy route runs first; any exception there is swallowed and leaves
                // description null, so the direct file route below is tried.
                if (parser.isLegacyGasw()) {
                    Bundle bundle = parser.createBundle();
                    description = DescriptionFactory.getInstance(bundle);
                }
            } catch (Exception ex) {
                // Do not throw this exception since this is ok if this is not a legacy GASW.
            }
            try {
                // If this throws JigsawException the ports stay as they were, because removal
                // happens only after a description is obtained.
                if (description == null)
                    description = DescriptionFactory.getInstance(new File(filePath));

                // No exception, everything is fine
                processor.removeAllEdges();
                // Edges go first, then every input and output port by name, so the ports are
                // rebuilt from scratch.
                for (Port p : processor.getInputPorts()) {
                    InputPort port = (InputPort)p;
                    processor.removeInputPort(port.getName());
                }
                for (Port p : processor.getOutputPorts()) {
                    OutputPort port = (OutputPort)p;
                    processor.removeOutputPort(port.getName());
                }
                // Each INPUT or OUTPUT argument becomes a port named by its label, with its
                // nesting dimension and a mapped Java type; arguments with any other hookup are
                // ignored.
                for (Argument argument : description.getBundle().getApplication().getArguments()) {
                    if (argument.getHookup() == Hookup.INPUT) {
                        processor.addInputPort(new InputPort(argument.getLabel(),
                                processor.getWorkflow(),
                                argument.getNesting().getDimension(),
                                getType(argument.getType())));
                    } else if (argument.getHookup() == Hookup.OUTPUT) {
                        processor.addOutputPort(new OutputPort(argument.getLabel(),
                                processor.getWorkflow(),
                                argument.getNesting().getDimension(),
                                getType(argument.getType())));
                    }
                }
                // The node editor refreshes its IO display and layout only once the new ports are
                // in place.
                nodeEditor.resetIOs();
                nodeEditor.layoutStrategy();

                warningLabel.setText("GASW parsing finished!");
            } catch (JigsawException ex) {
                // An interrupted thread leaves quietly, so its failure text does not overwrite the
                // label of a newer check.
                if(isInterrupted())
                    return;
                warningLabel.setText("Warning: Cannot parse GASW descriptor (" + ex.getMessage() + ")");
            }
        }

        /**
         * Maps each descriptor type to its boxed Java class; any other Type yields null as the
         * port type.
         */
        private Class getType(Type _type) {
            switch (_type) {
                case BOOLEAN:
                    return Boolean.class;
                case DOUBLE:
                    return Double.class;
                case INTEGER:
                    return Integer.class;
                case STRING:
                    return String.class;
                case URI:
                    return URI.class;
                default:
                    return null;
            }
        }
    }

    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        warningLabel = new JLabel();

        jLabel1.setText("GASW URI:");

        // The constructor replaces this text with the stored URI.
        jTextField1.setText("jTextField1");
        jTextField1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTextField1FocusLost(evt);
            }
        });
        jTextField1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
            .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(warningLabel)
                .addContainerGap(404, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(warningLabel)
                .addContainerGap(237, Short.MAX_VALUE))
        );

        warningLabel.getAccessibleContext().setAccessibleName("warningLabel");
    }// </editor-fold>//GEN-END:initComponents
    
    private void jTextField1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
        parseDescriptor();
    }//GEN-LAST:event_jTextField1FocusLost
    
    private void jTextField1KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextField1KeyTyped
        // keyTyped delivers Enter as the '\n' character, so Enter starts the same check as losing
        // focus.
        if(evt.getKeyChar() == '\n')
            parseDescriptor();
    }//GEN-LAST:event_jTextField1KeyTyped
    
}
