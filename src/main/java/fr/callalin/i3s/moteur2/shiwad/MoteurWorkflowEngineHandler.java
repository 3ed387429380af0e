/*
 * Adapts a Moteur workflow to WorkflowEngineHandler so the bundling layer can read its name,
 * signature, definition, picture, authors, description and version. A handler wraps either a
 * loaded Workflow or one parsed from a workflow file plus an input file. Input values sit in a map
 * keyed by input port name and are read back when the signature is built, so they must be set
 * before getSignature to appear. The definition comes from serialising the workflow, and the
 * picture from writing Graphviz dot text and running the dot program.
 */
package fr.callalin.i3s.moteur2.shiwad;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.xml.sax.SAXException;

/**
 * Telnovel desktop usage.
 * 
 * Create a Moteur engine handler to share information about a Moteur workflow
 *
 */
//TODO: ajout de methodes pour permettre de savoir si certaines informations sont de la responsabilité du worfklow
public class MoteurWorkflowEngineHandler implements WorkflowEngineHandler {
    /**
     * The Moteur workflow that every getter reads; either constructor sets it.
     */
    private Workflow workflow;
    /**
     * Input values keyed by input port name; a later put under the same name replaces the earlier
     * value.
     */
    private Map<String, Data> data = new HashMap<String,Data>();

    public MoteurWorkflowEngineHandler(Workflow workflow){
	this.workflow = workflow;
	// Values are copied only when the dataset reports itself complete; otherwise data stays empty
	// until setInputData or setInputDataReference is called.
	if (this.workflow.getDataSet().isComplete())
	    setDataSet(workflow.getDataSet());
    }
    
    /**
     * Create a handler base on workflow file definition and input file
     * 
     * @param wfFile workflow file
     * @param inputFile input file
     */
    public MoteurWorkflowEngineHandler(File wfFile, File inputFile){
        // This constructor does not copy dataset values into data, so the signature lists inputs
        // without values unless they are set separately. Each checked failure is printed and
        // rethrown as IllegalArgumentException with the cause kept.
        try {
            workflow = new Workflow(wfFile,new Log());
            DataSet dataset = new DataSet(workflow,inputFile,null);
            workflow.setDataSet(dataset);
        } catch (DataSetException ex) {
            System.out.println("Input file's syntax is not correct: " + ex.getMessage());
            throw new IllegalArgumentException("Input file's syntax is not correct: " + ex.getMessage(), ex);
        } catch (SAXException ex) {
            System.out.println("Workflow syntax is not correct: " + ex.getMessage());
            throw new IllegalArgumentException("Workflow syntax is not correct: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            System.out.println("Cannot read workflow file: " + ex.getMessage());
            throw new IllegalArgumentException("Cannot read workflow file: " + ex.getMessage(), ex);
        }
    }

    @Override
    public String getEngineName(Set<String> strings) {
	// todo improve with strings
	Iterator<String> it = strings.iterator();
	// Returns the first entry the iterator yields that matches "Moteur" ignoring case, keeping its
	// spelling; for example {"MOTEUR"} gives "MOTEUR". With no match, or an empty set, the default
	// "Moteur" is returned.
	while (it.hasNext()) {
	    String next = it.next();
	    if (next.equalsIgnoreCase("Moteur"))
		return next;
	}
	return "Moteur";
    }
    
    @Override
    public String getEngineVersion() {
	return "0.1";
    }

    @Override
    public String getWorkflowLanguage(Set<String> strings) {
	return "gwendia";
    }

    @Override
    public TransferSignature getSignature() {
        TransferSignature sig = new TransferSignature();
	String name = workflow.getName();
	if (name == null)
	    name = "unknown";
        sig.setName(name);
	for(Input input : workflow.getInputs()) {
	    // An input with no incoming edges that is not a Constant counts as a workflow-level input;
	    // only those appear in the signature.
	    if (input.getEdgesTo() == null && !(input instanceof Constant)) { // If we are a workflow input
	        String type = input.getType().getSimpleName();
		Data d = data.get(input.getName());
		// Inputs with a stored value are added with it: reference values are tagged INLINE_STRING
		// and plain ones get a null value type. Inputs without a value are added by name and type
		// only.
		if (d != null) {
		    if (d.isReference())
			sig.addInput(input.getName(), type, null, d.getVal(), TransferSignature.ValueType.INLINE_STRING);
		    else
			sig.addInput(input.getName(), type, null, d.getVal(), null);
		} else
		    sig.addInput(input.getName(), type);
	    }
	}
	// Likewise only outputs with no outgoing edges are listed as workflow outputs.
	for (Output output : workflow.getOutputs())
	    if (output.getEdgesFrom() == null)
		sig.addOutput(output.getName(), output.getType().getSimpleName());
	return sig;
    }

    @Override
    public InputStream getWorkflowDefinition() {
	StringWriter writer = new StringWriter();
	try {
	    workflow.write(writer);
	    // The text is encoded as ISO-8859-1, so characters outside that set become '?' through
	    // String.getBytes. A write failure yields null instead of a stream.
	    return new ByteArrayInputStream(writer.toString().getBytes("ISO-8859-1"));
	} catch (IOException e) {
	    return null;
	}
    }
	
    @Override
    public String getWorkflowDefinitionName() {
	return "workflow.gwendia";
    }

    @Override
    public InputStream getDisplayImage() {
        
        InputStream pngInputStream = null;
        try {
            // Create a temporal dot file
            File dotFile = File.createTempFile("workflow-", ".dot", new File(System.getProperty("java.io.tmpdir")));
            FileWriter writer = new FileWriter(dotFile);
            writer.write("digraph G {\n"); // Begin dot declaration
            // Declare each processor
            for (Processor n : workflow.getAllProcessors()) {
                // Inputs and constants get an inverted trapezium, outputs a trapezium, Beanshell
                // processors a purple ellipse and all other processors a green ellipse.
                if (n.isInput() || n.isConstant())
                    writer.write("\""+n.getName()+"\" [shape=invtrapezium, style=filled, color=deepskyblue, fontname=\"Arial\"];\n");
                else if (n.isOutput())
                    writer.write("\""+n.getName()+"\" [shape=trapezium, style=filled, color=deepskyblue, fontname=\"Arial\"];\n");
                else if (n instanceof Beanshell)
                    writer.write("\""+n.getName()+"\" [shape=ellipse, style=filled, color=mediumpurple, fontname=\"Arial\"];\n");
                else
                    writer.write("\""+n.getName()+"\" [shape=ellipse, style=filled, color=seagreen3, fontname=\"Arial\"];\n");
                
                //Declare each edge
                for (Port p : n.getOutputPorts())
                    for (Edge e : p.getEdges())
                        if (!e.isBoring()) // Boring edge is useless in workflow image
                            writer.write(" \"" + e.getSource().getName() + "\" -> \"" + e.getDest().getName() + "\";\n");
                // Edges on output ports skip boring ones, but every edge from getEdgesFrom is
                // written. Dot accepts an edge before its nodes are declared, so the order of
                // processors does not matter.
                Vector<Edge> edges = n.getEdgesFrom();
                if (edges != null) {
                    for (Edge e : edges) {
                        writer.write(" \"" + e.getSource().getName() + "\" -> \"" + e.getDest().getName() + "\";\n");
                    }
                }
            }
            writer.write("}\n");// End file
            // The writer must be closed before dot reads the file, or buffered text may not have
            // reached disk.
            writer.close();
            
            // Create a temporal png file
            File pngFile = File.createTempFile("workflow-", ".png", new File(System.getProperty("java.io.tmpdir")));
            String dotbin = ClientPreferences.getPreferences().getDotPath();
            // Create png from dot file
            Process pngConvert = Runtime.getRuntime().exec(new String[] {dotbin, "-Tpng", dotFile.getAbsolutePath(), "-o", pngFile.getAbsolutePath()});
            // waitFor blocks until dot ends; a nonzero exit becomes an IOException and is handled
            // like any other failure, giving null.
            int status = pngConvert.waitFor();
            if (status != 0)
                throw new IOException("dot exited with status " + status);
            
            pngInputStream = new FileInputStream(pngFile);
        } catch (IOException e) {
            System.out.println("Generation workflow image failed:" + e.getMessage());
        } catch (InterruptedException e) {
            System.out.println("Generation workflow image failed:" + e.getMessage());
        }
        
	return pngInputStream;
    }


    @Override
    public String getDisplayImageName() {
	return "workflow.png";
    }


    @Override
    public List<Author> getAuthors() {
	// Returns null, not an empty list, when the author is null or empty; otherwise a one-element
	// list whose second field is empty.
	if (workflow.getAuthor() == null || workflow.getAuthor().isEmpty())
	    return null;
	List<Author> authors = new ArrayList<Author>();
	authors.add(new Author(workflow.getAuthor(), ""));
	return authors;
    }


    @Override
    public String getDescription() {
	String description = workflow.getDescription();
	// A null or empty description falls back to fixed text, so callers never get null here.
	if (description == null || description.isEmpty())
	    description = "There is no description of this workflow";
	return description;
    }
    

    @Override
    public String getImplementationVersion() {
	String version = workflow.getVersion();
	// A null or empty version falls back to "0.1".
	if (version == null || version.isEmpty())
	    version = "0.1";
	return version;
    }

    /**
     * Turns each input's DataArray into its toString text and stores it as a non-reference value
     * under the input's name.
     */
    private void setDataSet(DataSet dataSet) {
	HashMap<Input, DataArray> dataMap = dataSet.getData();
	for(Input input:dataMap.keySet()){
	    String myinput = dataMap.get(input).toString();
	    setInputData(input.getName(), myinput);
	}
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Methode de saisie des donnees
    
    public void setInputData(String portName, String value) {
	data.put(portName, new Data(value, false));
    }
    
    /**
     * Same as setInputData, but flags the value as a reference, which getSignature tags
     * INLINE_STRING.
     */
    public void setInputDataReference(String portName, String value) {
	data.put(portName, new Data(value, true));
    }
    
    /**
     * Pairs a value with the flag that chooses how getSignature adds it.
     */
    private class Data {
	private String val;
	private boolean reference;
	
	private Data(String val, boolean reference) {
	    this.val = val;
	    this.reference = reference;
	}
	
	public String getVal() { return val; }
	
	public boolean isReference() { return reference; }
    }
}
