/*
 * Tree that allows in-place editing of a node only when it is a leaf, so inner nodes stay
 * read-only.
 */
package fr.callalin.i3s.moteur2.gui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class EditTree extends JTree {
    
    @Override
    public boolean isPathEditable(TreePath path) {
        return ((DefaultMutableTreeNode)path.getLastPathComponent()).isLeaf();
    }
    
}
