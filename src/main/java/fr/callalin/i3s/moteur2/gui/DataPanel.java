/*
 * Swing panel that lets a user view and edit the data of one workflow input as a tree. The
 * constructor copies a DataArray into tree nodes: lists become nodes that allow children, and
 * values become leaves holding the value text. The buttons then insert or remove nodes through the
 * shared DefaultTreeModel. A model listener sets the modified flag, which callers read and reset,
 * and getTreeRoot hands the edited tree back to them.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Type;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The data items of one workflow input, as a tree whose inner nodes are lists and whose leaves
 * hold the values (edited in place).
 */
public class DataPanel extends JPanel {
	private final Input input;
	private final JLabel typeLabel = new JLabel();
	private final EditTree tree = new EditTree();
	private DefaultTreeModel model;
	private boolean modified = false;

	public DataPanel(Input input, DataArray data) {
		super(new BorderLayout());
		this.input = input;
		setTypeLabel(input.getType());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Input \"" + input.getName() + "\"");
		if (data != null)
			fill(root, data);
		// With asksAllowsChildren true, each node's allowsChildren flag decides how it is shown,
		// so an empty list still shows as a folder and a value as a leaf.
		model = new DefaultTreeModel(root, true);
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				modified = true;
			}

			public void treeNodesInserted(TreeModelEvent e) {
				modified = true;
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				modified = true;
			}

			// Structure changes are not counted, which is why clear, whose reload fires one, sets
			// the flag itself.
			public void treeStructureChanged(TreeModelEvent e) {
			}
		});
		tree.setModel(model);
		tree.setEditable(true);
		// getRowCount grows as rows open, so nested lists are expanded as well.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton item = new JButton("Add item");
		item.setToolTipText("add a value to the selected list");
		item.addActionListener(e -> add(new DefaultMutableTreeNode("value", false)));
		JButton list = new JButton("Add list");
		list.setToolTipText("add a list to the selected list");
		list.addActionListener(e -> add(new DefaultMutableTreeNode("list", true)));
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();
			// A path of one element is the root, which cannot be removed.
			if (path != null && path.getPathCount() > 1)
				model.removeNodeFromParent((DefaultMutableTreeNode) path.getLastPathComponent());
		});
		buttons.add(item);
		buttons.add(list);
		buttons.add(remove);
		add(typeLabel, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Recurses into nested arrays; a null or void entry becomes an empty leaf, and any other
	 * non-array entry is read as a DataItem and shown with String.valueOf.
	 */
	private static void fill(DefaultMutableTreeNode node, DataArray array) {
		for (int i = 0; i < array.size(); i++) {
			Data d = array.get(i);
			if (d != null && d.isArray()) {
				DefaultMutableTreeNode child = new DefaultMutableTreeNode("list", true);
				fill(child, (DataArray) d);
				node.add(child);
			} else
				node.add(new DefaultMutableTreeNode(d == null || d.isVoid() ? "" : String.valueOf(((DataItem) d).getValue()),
						false));
		}
	}

	/** Adds the node to the selected list (the list of the selected value, the root when nothing is selected). */
	private void add(DefaultMutableTreeNode node) {
		TreePath path = tree.getSelectionPath();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) model.getRoot();
		// Example: with value v selected under list L, the new node goes at the end of L; with L
		// selected, it goes inside L; with nothing selected, it goes at the end of the root.
		if (path != null) {
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (selected.getAllowsChildren())
				parent = selected;
			else if (selected.getParent() != null)
				parent = (DefaultMutableTreeNode) selected.getParent();
		}
		model.insertNodeInto(node, parent, parent.getChildCount());
		TreePath added = new TreePath(node.getPath());
		tree.setSelectionPath(added);
		tree.scrollPathToVisible(added);
		// Only a new value opens for editing; a new list keeps its text.
		if (!node.getAllowsChildren())
			tree.startEditingAtPath(added);
	}

	public Input getInput() {
		return input;
	}

	public void setTypeLabel(Class type) {
		String t = Type.getString(type);
		typeLabel.setText("type: " + (t == null ? "any" : t));
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Commits the value being edited, if any. */
	public void stopEditing() {
		tree.stopEditing();
	}

	public DefaultMutableTreeNode getTreeRoot() {
		return (DefaultMutableTreeNode) model.getRoot();
	}

	/** Removes every item. */
	public void clear() {
		DefaultMutableTreeNode root = getTreeRoot();
		// Returning here leaves the modified flag untouched when there is nothing to remove.
		if (root.getChildCount() == 0)
			return;
		root.removeAllChildren();
		model.reload();
		modified = true;
	}
}
