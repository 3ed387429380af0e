/*
 * Connects one workflow run to any number of clients over CommunicationServer streams, and defines
 * the flat list format used to send data items and arrays. The constructor registers the server
 * with MoteurDaemon under the workflow's hash code, attaches itself and plugin listeners to the
 * workflow, starts execution and answers the first client with the id and a key. Later clients
 * present that key to connect, which returns the workflow document and a statistics snapshot.
 * Every workflow event is then broadcast to each stream in outstreams, which is locked for every
 * change and every walk. The static write methods flatten Data into object lists, and the read
 * methods parse the same layout back and return the next read position.
 */
package fr.callalin.i3s.moteur2.common;

import fr.callalin.i3s.moteur2.communicator.CommunicationClient;
import fr.callalin.i3s.moteur2.communicator.CommunicationServer;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;
import fr.callalin.i3s.moteur2.exceptions.WorkflowException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.plugins.ListenerFactoryInterface;
import fr.callalin.i3s.moteur2.plugins.MoteurPlugins;
import fr.callalin.i3s.moteur2.plugins.PluginException;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import bralatro.access.GridUserCredentials;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class associating a workflow, that may not be running, with a client - that may be disconnected as well.
 * This class listens to the workflow events and pass them to the client(s).
 * A client may disconnect and reconnect later.
 */
public class MoteurServer implements WorkflowListener {
    
    // this array may contain zero or several clients
    private final ArrayList<CommunicationServer> outstreams = new ArrayList<CommunicationServer>();
    private Workflow workflow;
    private Log log;
    /**
     * id is the workflow's hash code while the server is registered with MoteurDaemon, and 0 when
     * starting failed; key is the first client's communicator hash code, which connect and stop
     * require, and it stays 0 until execution has started.
     */
    private int id = 0, key = 0;
    String htmlRelativePath;
    
    /**
     * Constructor, starts the execution
    */
    MoteurServer(CommunicationServer communicator, Workflow workflow, Constants.ExecutionMode mode,
            Constants.GridExecMode gaswMode, File gaswTmpDir, GridUserCredentials credentials, MyproxyServer myproxyServer, VOMSServer vomsServer,
            int ninputs, int nlistitems, int mean, int stdev, boolean israndinput,
            HashMap<Input, DataArray> inputs, Log log, String htmlRelativePath) {
        ServerPreferences prefs = ServerPreferences.getPreferences();

        // create a complete log from preferences
        log = new fr.callalin.i3s.moteur2.log.Log(prefs.getLogLevel());

        // The assignment above replaces the log parameter, so this field and every later message
        // use a log built at the preference level rather than the one passed in.
        this.log = log;
        this.workflow = workflow;
        // The workflow's hash code serves both as the server id registered with MoteurDaemon and
        // as the execution id passed to execute.
        id = workflow.hashCode();
        this.htmlRelativePath = htmlRelativePath;

        // register this moteur
        MoteurDaemon.registerServer(id, this);
        // register listener on workflow
        workflow.setServerListener(this);

        // create a listener for each existing optional plugin
        ArrayList<ListenerFactoryInterface> factories = MoteurPlugins.getServerListenerFactories(log);
        // Plugins are optional: a null factory list skips this step, and a factory that throws
        // PluginException is only logged, so the other plugins and the execution still go ahead.
        if (factories != null)
            for (ListenerFactoryInterface factory: factories) {
                try {
                    workflow.addListener(factory.createWorkflowListner(workflow));
                } catch (PluginException exc) {
                    log.warning("Failed to instantiate plugin " + MoteurPlugins.getPluginDescriptor(factory).getName() + ": " + exc.getMessage());
                }
        }

        // add client to list of clients
        synchronized(outstreams) {
            // The first client joins the broadcast list before execution starts, so events fired
            // during execute are already sent to it.
            outstreams.add(communicator);
        }

        // start execution
        try {
            // The nested try lets a CommunicationException thrown by reply in the inner handler
            // reach the outer handler, so a client lost while being told of a failure is also
            // removed and closed.
            try {
                // throws WorkflowException on error
                if (mode != Constants.ExecutionMode.REAL)
                    workflow.execute(id, mode, ninputs, nlistitems, mean, stdev, israndinput, inputs, log);
                else
                    workflow.execute(id, gaswMode, gaswTmpDir, credentials, myproxyServer, vomsServer, inputs, log);
                                
                // success
                key = communicator.hashCode();

                // The client is told of success and receives the server id and the key it must
                // present later to connect or stop; the key is this first communicator's hash
                // code.
                communicator.write(true, id, key);
                
                this.workflow.setKey(key);
            } catch (WorkflowException exc) {
                // means "no server", reset server id so that client knows it didn't really start
                MoteurDaemon.unregisterServer(id);
                // A zero id tells getId callers that the server never started; the key stays 0.
                id = 0;
                communicator.reply(false, exc.getMessage());
                
                log.warning("Failed to execute: " + exc.getMessage());
            }
        } catch (CommunicationException exc) {
            // This is reached when a reply to the client fails, whether execute succeeded or
            // failed; the server is unregistered and its only client is dropped, so no stream
            // remains.
            MoteurDaemon.unregisterServer(id);
            id = 0;

            log.warning("Unable to reply to client: " + exc.toString());
            
            // reply failed, close communication channel, remove communicator
            synchronized(outstreams) {
                outstreams.remove(communicator);
            }
            communicator.close();
        }
    }

    /**
     * disconnects client from server based on its id
     */
    public void disconnect(int conid) {
        synchronized(outstreams) {
            Iterator<CommunicationServer> it = outstreams.iterator();
            while (it.hasNext()) {
                CommunicationServer communicator = it.next();
                // conid is compared with each stream's hash code, which is the connection id
                // handed out by connect (and equals the key for the first client); every matching
                // stream is removed and closed, and when nothing matches the message is logged
                // anyway.
                if (communicator.hashCode() == conid) {
                    it.remove();
                    communicator.close();
                }
            }
        }
        log.print("client disconnected");
    }

    public void stop(int clientKey) {
        // Only a caller presenting the first client's key can stop the workflow; any other value
        // is ignored without a reply.
        if (clientKey == key)
            workflow.stopExecution();
    }

    public void connect(CommunicationServer communicator, int clientKey) {
        try {
            // A wrong key gets a bare false reply, and the stream is not added to the broadcast
            // list.
            if (clientKey != key) {
                communicator.reply(false);
                return;
            }

            // reply XML document as a string, completed flag and per-processor statistics
            StringWriter writer = new StringWriter();
            // The workflow document is written into memory first; an IOException here skips the
            // reply and closes the stream.
            workflow.write(writer);
            ArrayList<Object> stat = new ArrayList<Object>();

            // The snapshot is one flat list: this summed count of processors, inputs and outputs,
            // then for each processor its name; for each input port the port name, item count and
            // item descriptors; then the run count and completed flag; for each output port its
            // name, array size and writeData entries; and finally the failure count and messages.
            stat.add(new Integer(workflow.getProcessors().size() + workflow.getInputs().size() + workflow.getOutputs().size()));
            for (Processor p: workflow.getAllProcessors()) {

                // input flags
                stat.add(p.getName());
                for (Port port: p.getInputPorts()) {
                    InputPort in = (InputPort)port;
                    stat.add(in.getName());
                    
                    // Received inputs are flattened so that each item gets its own descriptor:
                    // indices, tags, end-of-array and void flags, then the max depth for an
                    // end-of-array marker, nothing for a void item, or the item's string
                    // otherwise.
                    DataArray list = in.getInputsReceived().flatten();
                    int n = list.size();
                    stat.add(n);

                    // one descriptor per item since flags are per item 
                    for (int i = 0; i < n; i++) {
                        DataItem item = (DataItem)list.get(i);
                        stat.addAll(MoteurServer.writeIndices(item.getIndices()));
                        stat.addAll(MoteurServer.writeTags(item.getTags()));
                        stat.add(item.isEndOfArray());
                        stat.add(item.isVoid());
                        if (item.isEndOfArray())
                            // it's not an item
                            stat.add(item.getMaxDepth());
                        else
                        if (!item.isVoid())
                            // item is neither void nor end of arg
                            stat.add(item.toString());
                    }
                }

                // output descriptor
                int nruns = p.getNRuns();
                stat.add(nruns);
                stat.add(p.isCompleted());
                HashMap<OutputPort, DataArray> produced = p.getProduction();
                for (OutputPort out: produced.keySet()) {
                    stat.add(out.getName());

                    DataArray l = produced.get(out);
                    stat.add(l.size());
                    for (int i = 0; i < l.size(); i++)
                        stat.addAll(MoteurServer.writeData(l.get(i)));
                }

                ArrayList<String> failures = p.getFailures();
                // A null failure list is sent as a count of 0 with no messages.
                int nfailures = failures == null ? 0: failures.size();
                stat.add(nfailures);
                for (int i = 0; i < nfailures; i++)
                    stat.add(failures.get(i));
            }
            // The stream joins the broadcast list only after the snapshot is built, just before
            // the reply; if that write fails, it is removed again below.
            synchronized(outstreams) {
                outstreams.add(communicator);
            }
            // The client receives its connection id for disconnect, the workflow document, the
            // workflow's completed flag and the snapshot.
            communicator.write(true, communicator.hashCode(), writer.getBuffer().toString(), workflow.isCompleted(), stat);
            
        } catch (CommunicationException exc) {
            log.print("Unable to reply to connect message: " + exc.toString());
            
            // reply failed, close communication channel, remove communicator
            synchronized(outstreams) {
                outstreams.remove(communicator);
            }
            communicator.close();
        } catch (IOException exc) {
            log.warning("Unable to write workflow document", exc);
            
            // reply failed, close communication channel, remove communicator
            synchronized(outstreams) {
                outstreams.remove(communicator);
            }
            communicator.close();
        }
    }

    public int getId() {
        return id;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    // running ...
    public static final int INIT = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETED = 2;
    /**
     * status moves from INIT to RUNNING on executionStarted and to COMPLETED on
     * executionCompleted; nothing sets it back.
     */
    private int status = INIT;

    public int getStatus() {
        return status;
    }
    
    public String getHtmlRelativePath() {
        return htmlRelativePath;
    }

    @Override
	public void executionStarted(Workflow workflow, int id, int key) {
        status = RUNNING;
    }

    @Override
	public void executionCompleted(Workflow workflow, boolean completed) {
        status = COMPLETED;
        
        synchronized(outstreams) {
            // The server listener is cleared while the lock is held, and then each client is sent
            // "stop" with the server id.
            workflow.setServerListener(null);

            Iterator<CommunicationServer> it = outstreams.iterator();
            while (it.hasNext()) {
                CommunicationServer communicator = it.next();
                try {
                    communicator.write("stop", id);
                } catch (CommunicationException exc) {
                    log.print("Error sending message to client: " + exc.getMessage());
                    // Unlike the other events, a client that cannot take the stop message is
                    // removed from the list and closed; removing through the iterator keeps the
                    // walk valid.
                    it.remove();
                    communicator.close();
                }
            }
        }
    }

    /**
     * Notified upon processor run
     * @param processor
     */
    @Override
	public void processorRun(Workflow workflow, Processor processor) {
        // One try covers the whole loop, so a write failure to one client ends the broadcast for
        // the clients after it; the failing client is only logged and stays in the list.
        try {
            synchronized(outstreams) {
                for (CommunicationServer communicator: outstreams) {
                    communicator.write("procrun", processor.getName());
                }
            }
        } catch (CommunicationException exc) {
            log.print("Error sending message to client: " + exc.getMessage());
        }
    }

    @Override
	public void processorFailed(Workflow workflow, Processor processor, int nfailures, boolean completed, String error) {
        try {
            synchronized(outstreams) {
                for (CommunicationServer communicator: outstreams) {
                    // Clients receive the processor name, failure count, completed flag and error
                    // text; the error is also logged whether or not sending worked.
                    communicator.write("procfailed", processor.getName(), nfailures, completed, error);
                }
            }
        } catch (CommunicationException exc) {
            log.print("Error sending message to client: " + exc.getMessage());
        }
        log.print(error);
    }

    @Override
	public void processorRan(Workflow workflow, Processor processor, int nruns, boolean completed, DataLine line, HashMap<OutputPort, Data> produced) {
        try {
            synchronized(outstreams) {
                for (CommunicationServer communicator: outstreams) {
                    // A non-null produced map means a successful run. It is sent with the consumed
                    // input for each input port and the produced data for each output port, and
                    // these lists are rebuilt for each client. A null map sends only the name, run
                    // count and completed flag.
                    if (produced != null) {
                        // successful execution
                        ArrayList<Object> processes = new ArrayList<Object>();
                        for (Port port: processor.getInputPorts()) {
                            processes.add(port.getName());
                            // When the whole line is an end-of-array marker or is void, each input
                            // port is reported with a new item that carries the line's indices
                            // (and the max depth for a marker) instead of the port's own datum, so
                            // writeData still emits the item layout.
                            if (line.isEndOfArray())
                                processes.addAll(writeData(new DataItem(line.getIndices(), line.getMaxDepth())));
                            else
                            if (line.isVoid())
                                processes.addAll(writeData(new DataItem(line.getIndices())));
                            else
                                processes.addAll(writeData(line.get((InputPort)port)));
                        }
                        ArrayList<Object> produces = new ArrayList<Object>();
                        for (OutputPort port: produced.keySet()) {
                            produces.add(port.getName());
                            produces.addAll(writeData(produced.get(port)));
                        }

                        communicator.write("procran", processor.getName(), nruns, completed, processes, produces);
                    } else {
                        // nothing produced
                        communicator.write("procran", processor.getName(), nruns, completed);
                    }
                }
            }
        } catch (CommunicationException exc) {
            log.print("Error sending message to client: " + exc.getMessage());
        }

        // Production details are built only at log level 4 or above; when nothing was produced,
        // input and output processors log that they have finished sending or receiving.
        if (log.getLogLevel() >= 4)
            if (produced != null) {
                String msg = "processor " + processor.getName() + " produced:";
                for (OutputPort port: produced.keySet())
                    msg += "\n  " + port.getName() + ": " + produced.get(port).toLongString("");
                log.print(4, msg);
            } else
                if (processor.isInput())
                    log.print("input processor " + processor.getName() + " sent all items to workflow");
                else
                if (processor.isOutput())
                    log.print("output processor " + processor.getName() + " recieved all items");
    }

    /**
     * Notified upon data sent to processor on specified port
     * @param processor
     */
    @Override
	public void processorReceived(Workflow workflow, Processor processor, String port, DataItem item) {
        try {
            synchronized(outstreams) {
                for (CommunicationServer communicator: outstreams) {
                    // The payload is the max depth for an end-of-array marker and the string form
                    // otherwise; a void item sends a true void flag and no payload.
                    Object obj = item.isEndOfArray() ? item.getMaxDepth(): item.toString();
                    if (item.isVoid())
                        communicator.write("procdata", processor.getName(), port, writeIndices(item.getIndices()), writeTags(item.getTags()), item.isEndOfArray(), true);
                    else
                        communicator.write("procdata", processor.getName(), port, writeIndices(item.getIndices()), writeTags(item.getTags()), item.isEndOfArray(), false, obj);
                }
            }
        } catch (CommunicationException exc) {
            log.print("Error sending message to client: " + exc.getMessage());
        }

        // Per-item logging happens only at level 7 or above, because it builds the long form of
        // every received item.
        if (log.getLogLevel() >= 7) {
            String msg = "processor " + processor.getName() + " received " + item.toLongString("") + " on port " + port;
            log.print(7, msg);
        }
    }

    /**
     * Layout: the array flag, then writeIndices; an array continues with writeList, and an item
     * continues with writeTags, the end-of-array and void flags, then the max depth for a marker,
     * nothing for void, or the string value. For example, an item "x" at index 3 with no tags
     * gives [false, 1, 3, 0, false, false, "x"], which readData parses back.
     */
    public static ArrayList<Object> writeData(Data d) {
        ArrayList<Object> res = new ArrayList<Object>();

        res.add(d.isArray());
        res.addAll(writeIndices(d.getIndices()));
        if (d.isArray())
            res.addAll(writeList((DataArray)d));
        else {
            res.addAll(writeTags(((DataItem)d).getTags()));
            res.add(d.isEndOfArray());
            res.add(d.isVoid());
            if (d.isEndOfArray())
                res.add(d.getMaxDepth());
            else
            if (!d.isVoid())
                res.add(d.toString());
        }
        return res;
    }

    public static ArrayList<Object> writeIndices(int[] indices) {
        ArrayList<Object> res = new ArrayList<Object>();

        // The list is length-prefixed: indices {2, 5} become [2, 2, 5], which is the layout
        // readIndices reads.
        res.add(indices.length);
        for (int i = 0; i < indices.length; i++)
            res.add(indices[i]);
        return res;
    }

    public static ArrayList<Object> writeTags(HashMap<String, String> tags) {
        ArrayList<Object> res = new ArrayList<Object>();
        
        // Null and empty tags both write a single 0, and readTags returns null for 0, so an empty
        // map comes back as null.
        if (tags == null) {
            res.add(0);
            return res;
        }

        res.add(tags.size());
        for (Map.Entry<String, String> entry: tags.entrySet()) {
            res.add(entry.getKey());
            res.add(entry.getValue());
        }
        return res;
    }

    public static ArrayList<Object> writeList(DataArray a) {
        ArrayList<Object> res = new ArrayList<Object>();
        
        // For example, the array ["a", void] gives [2, -1, false, "a", -1, true], and [["a"]]
        // gives [1, 1, -1, false, "a"], where the inner 1 is the nested array's size.
        res.add(a.size());
        for (int i = 0; i < a.size(); i++) {
            Data d = a.get(i);
            if (d.isArray())
                res.addAll(writeList((DataArray)d));
            else {
                // A single item is marked by a -1 slot, and tags, indices and end-of-array flags
                // are not sent for it. A nested array is marked by its own size from the recursive
                // call, 0 when it is empty.
                res.add(-1);
                res.add(d.isVoid());
                if (!d.isVoid())
                    res.add(d.toString());
            }
        }
        return res;
    }

    // create a datum, return new position

    public static AbstractMap.SimpleEntry<Data, Integer> readData(ArrayList<Object> values, int i, Class type) throws ProtocolException {
        // i is moved past each field as it is read, so the returned position points at the first
        // slot after this datum.
        boolean islist = CommunicationClient.getBool(values, i++);
        int[] indices = readIndices(values, i);
        i += indices.length + 1; // indices + length
        
        if (islist) {
            // array size
            int size = CommunicationClient.getInt(values, i++);
            AbstractMap.SimpleEntry<DataArray, Integer> res = readList(values, i, null, indices, size, type);
            return new AbstractMap.SimpleEntry<Data, Integer>((Data)res.getKey(), res.getValue());
        } else {
            // readTags reads its count at i, hence the i++; a null result means the count was 0,
            // so only a non-empty map moves past its key and value slots.
            HashMap<String, String> tags = readTags(values, i++);
            if (tags != null)
                i += 2 * tags.size(); // key and value per tag
            
            // flags: end of array, void
            boolean eol = CommunicationClient.getBool(values, i++);
            boolean isvoid = CommunicationClient.getBool(values, i++);

            // An end-of-array marker reads its max depth from one more slot, a void item ends
            // after its flags, and any other item reads its string and converts it by the port
            // type. Tracing [false, 1, 3, 0, false, false, "x"] from 0 gives indices {3}, no tags,
            // flags at 4 and 5, the value at 6, and position 7 returned.
            if (eol)
                return new AbstractMap.SimpleEntry<Data, Integer>(new DataItem(indices, CommunicationClient.getInt(values, i), tags), i + 1);
            else
            if (isvoid)
                return new AbstractMap.SimpleEntry<Data, Integer>(new DataItem(indices), i);
            else {
                Object value = readValue(CommunicationClient.getString(values, i), type);
                return new AbstractMap.SimpleEntry<Data, Integer>(new DataItem(value, indices, tags), i + 1);
            }
        }
    }

    public static int[] readIndices(ArrayList<Object> values, int i) throws ProtocolException {
        int n = CommunicationClient.getInt(values, i++);
        // The count must be non-negative and fit in the remaining slots, so a corrupt count fails
        // with ProtocolException before the array is allocated; with 3 slots and the count at
        // position 0, at most 2 indices pass.
        if (n < 0 || n > values.size() - i)
            throw new ProtocolException("invalid number of indices " + n);
        int indices[] = new int[n];
        for (int j = 0; j < indices.length; j++)
            indices[j] = CommunicationClient.getInt(values, i++);
        return indices;
    }

    // returns tags, or null if no tag

    public static HashMap<String, String> readTags(ArrayList<Object> values, int i) throws ProtocolException {
        int n = CommunicationClient.getInt(values, i++);
        // A count of 0 yields null, which matches what writeTags emits for null or empty tags.
        if (n == 0)
            return null;
        
        HashMap<String, String> tags = new HashMap<>();
        for (int j = 0; j < n; j++)
            tags.put(CommunicationClient.getString(values, i++), CommunicationClient.getString(values, i++));
        
        return tags;
    }

    // value: object of any base type: String, Integer, Double ...; real type 
    // is computed from type class from port

    public static Object readValue(String value, Class type) throws ProtocolException {
        // input is String, output depend on port type
        if (type == String.class)
            return value;
        else
        if (type == URI.class)
            try {
                return new URI(value);
            } catch (URISyntaxException exc) {
                throw new ProtocolException("expected URI but got invalid value " + value);
            }
        else
        if (type == Integer.class)
            try {
                return new Integer(value);
            } catch (NumberFormatException exc) {
                throw new ProtocolException("expected integer value but got invalid value " + value);
            }
        else
        if (type == Double.class)
            try {
                return new Double(value);
            } catch (NumberFormatException exc) {
                throw new ProtocolException("expected double value but got invalid value " + value);
            }
        // Any type other than String, URI, Integer or Double yields null without looking at the
        // value.
        return null;
    }

    public static AbstractMap.SimpleEntry<DataArray, Integer> readList(ArrayList<Object> values, int i, DataArray parent, int[] indices, int size, Class type) throws ProtocolException {
        // The depth starts at 0 and is set once the children are read, because it depends on them.
        DataArray list = new DataArray(parent, indices, 0);     // set depth at end

        for (int j = 0; j < size; j++) {
            // A child's first slot is -1 for a single item or the size of a nested array,
            // matching what writeList emits. A single item carries only its void flag and value;
            // its indices are rebuilt from the parent's indices and its position j.
            int s = CommunicationClient.getInt(values, i++);
            int[] arr = Data.append(indices, j);
            if (s == -1) {
                boolean isvoid = CommunicationClient.getBool(values, i++);
                if (isvoid)
                    list.add(new DataItem(arr));
                else
                    list.add(new DataItem(readValue(CommunicationClient.getString(values, i++), type), arr));
            } else {
                // nested array: the parent's indices and its position
                AbstractMap.SimpleEntry<DataArray, Integer> res = readList(values, i, list, arr, s, type);
                // The recursive call returns the position after the nested array, so reading
                // continues from there.
                i = res.getValue();
                list.add(res.getKey());
            }
        }
        
        // The depth is one more than the first child's when that child is an array, and 1
        // otherwise, which also covers an empty array; for example [["a"], ["b"]] gets depth 2.
        if (list.size() > 0 && list.get(0).isArray())
            list.setDepth(((DataArray)list.get(0)).getDepth() + 1);
        else
            list.setDepth(1);
        return new AbstractMap.SimpleEntry<DataArray, Integer>(list, i);
    }
}
