/*
 * Keeps a working set of bundle files, copied from a resource by setBundleFiles, and shows it as a
 * tree whose nodes nest each file's own bundle files. Adding from disk and removing a top-level
 * entry change the set, mark the panel modified and rebuild the tree through redrawTree. The owner
 * reads the set back with getBundleFiles and resets the mark with setModificationsPresent.
 */
package org.telnovel.desktop.gui.util.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Shows, as a tree, the files a resource carries in its bundle, and adds (files or folders from
 * disk) or removes them. The set shown is a working copy until the owner writes it back.
 */
public class FilePanel extends JPanel implements ActionListener {

    private boolean modificationsPresent = false;
    /**
     * Until setParent is called, dialogs are centred on the panel itself.
     */
    private Component parent = this;
    /**
     * Holds top-level files only; nested files live inside their BundleFile.
     */
    private Set<BundleFile> bundleFiles = new HashSet<BundleFile>();
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Files");
    private DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private JTree tree = new JTree(treeModel);
    private JButton addFile = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeFile = new JButton(InterfaceUtils.REMOVE_ICON);
    private JFileChooser chooser = new JFileChooser();

    public FilePanel(Dimension size) {
        setLayout(new BorderLayout(2, 2));
        addFile.setToolTipText("Add File");
        removeFile.setToolTipText("Remove File");
        addFile.setPreferredSize(new Dimension(20, 20));
        removeFile.setPreferredSize(new Dimension(20, 20));
        addFile.addActionListener(this);
        removeFile.addActionListener(this);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        JPanel buttons = new JPanel();
        buttons.add(addFile);
        buttons.add(removeFile);
        JPanel header = new JPanel(new BorderLayout());
        header.add(new JLabel("Bundle Files:"), BorderLayout.LINE_START);
        header.add(buttons, BorderLayout.LINE_END);
        JScrollPane scroller = new JScrollPane(tree);
        scroller.setPreferredSize(size);
        add(header, BorderLayout.PAGE_START);
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * The component file dialogs are centred on.
     */
    public void setParent(Component parent) {
        this.parent = parent;
    }

    /**
     * Shows a copy of the resource's bundle files.
     */
    public void setBundleFiles(AggregatedResource resource) {
        // A new set of the same BundleFile objects: adding or removing entries here leaves the
        // resource's set alone, but the file objects themselves are shared.
        bundleFiles = new HashSet<BundleFile>(resource.getBundleFiles());
        modificationsPresent = false;
        redrawTree();
    }

    /**
     * The files shown, the live set: files added by others to it show at the next redrawTree.
     */
    public Set<BundleFile> getBundleFiles() {
        // Handing this set to FileCellEditor.setBundleFiles lets files that editor adds from disk
        // appear here at the next redrawTree, without marking the panel modified.
        return bundleFiles;
    }

    public void clearAggregatedResource() {
        bundleFiles = new HashSet<BundleFile>();
        modificationsPresent = false;
        redrawTree();
    }

    /**
     * Rebuilds the tree from the set, files sorted by name.
     */
    public void redrawTree() {
        root.removeAllChildren();
        addNodes(root, bundleFiles);
        // reload tells the tree its whole structure changed, so rows of the removed nodes go away.
        treeModel.reload();
        // getRowCount grows as rows expand, so the loop also reaches the rows it has just
        // revealed, and every level ends open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private void addNodes(DefaultMutableTreeNode node, Set<BundleFile> files) {
        // Keyed by filename: two files with one name show as one node, the one met last. Each
        // file's getBundleFiles must not be null for the recursion below.
        TreeMap<String, BundleFile> sorted = new TreeMap<String, BundleFile>();
        for (BundleFile f : files) {
            sorted.put(f.getFilename(), f);
        }
        for (BundleFile f : sorted.values()) {
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(f);
            node.add(child);
            addNodes(child, f.getBundleFiles());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tree.setEnabled(enabled);
        addFile.setEnabled(enabled);
        removeFile.setEnabled(enabled);
    }

    public boolean isModificationsPresent() {
        return modificationsPresent;
    }

    public void setModificationsPresent(boolean modificationsPresent) {
        this.modificationsPresent = modificationsPresent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addFile) {
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                try {
                    // a folder's files are added one by one under its name, as the zip holds only files
                    DataUtils.addChildBundleFile(file, "", bundleFiles);
                    // Marked only once the add returns; on failure a dialog shows and the mark
                    // stays as it was.
                    modificationsPresent = true;
                    redrawTree();
                } catch (TELNOVELDesktopIOException ex) {
                    JOptionPane.showMessageDialog(parent, ex.getMessage() + ": " + ex.getFilename());
                }
            }
        } else if (e.getSource() == removeFile) {
            TreePath path = tree.getSelectionPath();
            // Two path components mean the root plus a top-level file; the root and nested files
            // can't be removed, since only top-level files are in the set.
            if (path != null && path.getPathCount() == 2) {
                // The node's user object is the same BundleFile instance held in the set, so
                // remove finds it.
                Object file = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                bundleFiles.remove(file);
                modificationsPresent = true;
                redrawTree();
            }
        }
    }
}
