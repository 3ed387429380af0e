/*
 * Keeps one DataArray per non-constant input of a workflow, where null means the input is
 * registered but has no data yet. The data moves between three forms: Swing trees (storeData), the
 * XML file (read by the Reader, written by write), and the map that getData returns. The loading
 * constructor first runs the plain one so every input is registered before the Reader fills
 * arrays, and an input absent from the file keeps null. Values are parsed by the input's type,
 * except strings, which are kept as written.
 */
package fr.callalin.i3s.moteur2.data;

import fr.callalin.i3s.moteur2.common.MoteurServer;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.Type;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The input data of a workflow: an array per (non-constant) input, null while it has none. Its
 * file is the input counterpart of the outputs document Workflow.saveOutputs writes:
 *
 * <pre>
 * &lt;inputdata&gt;
 *   &lt;input name="x" type="String"&gt;
 *     &lt;item index="0"&gt;a&lt;/item&gt;
 *     &lt;item index="1"&gt;b&lt;/item&gt;
 *   &lt;/input&gt;
 * &lt;/inputdata&gt;
 * </pre>
 *
 * where index gives the position of the item in the input's array (one number per level).
 */
public class DataSet {
	private Workflow workflow;
	private File file;
	/**
	 * isComplete treats a null array and an empty array alike, as missing data.
	 */
	private HashMap<Input, DataArray> data = new HashMap<Input, DataArray>();

	public DataSet(Workflow workflow) {
		this.workflow = workflow;
		for (Input in : workflow.getInputs())
			if (!in.isConstant())
				add(in);
	}

	public DataSet(Workflow workflow, File file, Component parent) throws DataSetException {
		this(workflow);
		this.file = file;
		// Turning off external general and parameter entities stops the parser from loading
		// content from outside the file.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(file, new Reader());
		} catch (SAXException e) {
			throw new DataSetException(e.getMessage());
		} catch (IOException e) {
			throw new DataSetException("cannot read " + file + ": " + e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new DataSetException(e.getMessage());
		}
	}

	/** Registers an input (without data). */
	public void add(Input input) {
		// Re-adding an input that is already registered keeps its existing data.
		if (!data.containsKey(input))
			data.put(input, null);
	}

	public void remove(Input input) {
		data.remove(input);
	}

	public HashMap<Input, DataArray> getData() {
		return data;
	}

	/** True when every input has data. */
	public boolean isComplete() {
		for (DataArray a : data.values())
			if (a == null || a.size() == 0)
				return false;
		return true;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Takes the data of the inputs from trees whose inner nodes are arrays and whose leaves hold
	 * the values as text; an input absent from the map has no data.
	 */
	public void storeData(HashMap<Input, DefaultMutableTreeNode> trees) {
		// Every registered input is overwritten, so an input missing from trees loses its data.
		// The loop runs over a copy of the keys while put replaces values.
		for (Input in : data.keySet().toArray(new Input[0])) {
			DefaultMutableTreeNode root = trees.get(in);
			data.put(in, root == null ? null : toArray(root, in, new int[0]));
		}
	}

	private static DataArray toArray(DefaultMutableTreeNode node, Input in, int[] idx) {
		DataArray a = new DataArray(null, idx, 1);
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			int[] cidx = Data.append(idx, i);
			if (child.isLeaf()) {
				Object v = child.getUserObject();
				try {
					// The user object is parsed from its text. A bad value is rethrown unchecked
					// because this method declares no checked exception.
					v = value(String.valueOf(v), in.getType());
				} catch (DataSetException e) {
					throw new IllegalArgumentException("input " + in.getName() + ": " + e.getMessage(), e);
				}
				a.add(new DataItem(v, cidx));
			} else {
				DataArray sub = toArray(child, in, cidx);
				a.add(sub);
				a.setDepth(Math.max(a.getDepth(), sub.getDepth() + 1));
			}
		}
		return a;
	}

	/** A String value is taken as it is; the others are read trimmed. */
	private static Object value(String v, Class type) throws DataSetException {
		try {
			// Only non-String types are trimmed, so whitespace inside string values survives a
			// round trip.
			return type == String.class ? v : MoteurServer.readValue(v.trim(), type);
		} catch (ProtocolException e) {
			throw new DataSetException("invalid " + Type.getString(type) + " value \"" + v + "\"");
		}
	}

	/**
	 * Writes the data set to the file; a failure is shown to the user (when parent is given) and
	 * gives false.
	 */
	public boolean write(File file, Component parent) {
		try (PrintWriter w = new PrintWriter(file, "UTF-8")) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<inputdata>\n");
			for (Map.Entry<Input, DataArray> e : data.entrySet()) {
				// Inputs without data are left out of the file, so they stay null when it is read
				// back.
				if (e.getValue() == null)
					continue;
				String t = Type.getString(e.getKey().getType());
				// The type attribute is left out when Type.getString gives null.
				w.write("  <input name=\"" + escape(e.getKey().getName()) + "\"" + (t == null ? "" : " type=\"" + t + "\"")
						+ ">\n");
				writeItems(w, e.getValue(), new int[0]);
				w.write("  </input>\n");
			}
			w.write("</inputdata>\n");
			this.file = file;
			return true;
		} catch (IOException e) {
			if (parent != null)
				JOptionPane.showMessageDialog(parent, "Cannot write data set file " + file + ": " + e.getMessage(),
						"Write error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private static void writeItems(PrintWriter w, DataArray a, int[] idx) {
		for (int i = 0; i < a.size(); i++) {
			Data d = a.get(i);
			int[] cidx = Data.append(idx, i);
			// Sub-arrays produce no element of their own; each leaf carries its full index path,
			// and the Reader rebuilds the nesting from it.
			if (d != null && d.isArray())
				writeItems(w, (DataArray) d, cidx);
			else {
				// Strips the brackets and commas, so [1, 0] becomes "1 0", the space-separated
				// form the Reader splits.
				String index = java.util.Arrays.toString(cidx).replaceAll("[\\[\\],]", "");
				// Null slots (gaps left by set) are written as void items, so reading the file
				// back gives void items in those places.
				if (d == null || d.isVoid())
					w.write("    <item index=\"" + index + "\" void=\"true\" />\n");
				else
					w.write("    <item index=\"" + index + "\">" + escape(String.valueOf(((DataItem) d).getValue()))
							+ "</item>\n");
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads the data set file into the arrays of the inputs. */
	private class Reader extends DefaultHandler {
		private Input input;
		private DataArray array;
		private int position;
		private int[] index;
		private boolean isvoid;
		private StringBuilder text;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
			if (qName.equals("inputdata"))
				return;
			if (qName.equals("input")) {
				Processor p = workflow.getProcessor(a.getValue("name"));
				if (!(p instanceof Input) || p.isConstant())
					throw new SAXException("no input \"" + a.getValue("name") + "\" in workflow " + workflow.getName());
				input = (Input) p;
				// Each input element starts a fresh root array, which replaces the input's entry
				// when its end tag is reached.
				array = new DataArray(null, new int[0], 1);
				position = 0;
			} else if (qName.equals("item") && input != null) {
				String idx = a.getValue("index");
				// Without an index attribute, an item takes the count of items read so far in this
				// input, at one level. The count grows for indexed items too.
				if (idx == null)
					index = new int[] { position };
				else {
					String[] parts = idx.trim().split("\\s+");
					index = new int[parts.length];
					try {
						for (int i = 0; i < parts.length; i++)
							index[i] = Integer.parseInt(parts[i]);
					} catch (NumberFormatException e) {
						throw new SAXException("invalid index \"" + idx + "\"");
					}
				}
				position++;
				isvoid = "true".equals(a.getValue("void"));
				text = new StringBuilder();
			} else
				throw new SAXException("unexpected element <" + qName + "> in data set");
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text can arrive in several calls, so it is gathered until the item ends.
			if (text != null)
				text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("item") && text != null) {
				Data item;
				try {
					// Void items skip parsing, so their text is ignored.
					item = isvoid ? new DataItem(index) : new DataItem(value(text.toString(), input.getType()), index);
				} catch (DataSetException e) {
					throw new SAXException("input " + input.getName() + ": " + e.getMessage());
				}
				DataArray a = array;
				// Walks or builds the sub-arrays named by every index but the last. A slot that is
				// empty or holds an item gets a new sub-array. For index [2, 1]: slot 2 of the
				// root gets a sub-array with indices [2] and depth 1, the root's depth is raised
				// to 2, and the item goes to slot 1 of that sub-array.
				for (int i = 0; i < index.length - 1; i++) {
					Data sub = index[i] < a.size() ? a.get(index[i]) : null;
					if (sub == null || !sub.isArray()) {
						sub = new DataArray(a, java.util.Arrays.copyOf(index, i + 1), index.length - 1 - i);
						a.set(index[i], sub);
					}
					a.setDepth(Math.max(a.getDepth(), index.length - i));
					a = (DataArray) sub;
				}
				// set pads the array with nulls, so items may arrive in any order; slots never
				// filled stay null.
				a.set(index[index.length - 1], item);
				// Clearing text makes characters outside an item be ignored.
				text = null;
			} else if (qName.equals("input")) {
				data.put(input, array);
				input = null;
			}
		}
	}
}
