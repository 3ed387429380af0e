/*
 * Runs workflow SeD processors as remote DIET calls, keeping one SeDInvoker per workflow in a
 * static map. invoke queues each invocation for a single SeDThread worker. The worker matches the
 * processor's path against the server profiles DietClient reports, builds a DietProfile from the
 * invocation's data line and hands it to a new AsynchronousExecution thread. That thread makes the
 * blocking diet_call, records file ids in the workflow's table, turns outputs into DataItems on
 * the invocation's produced map and reports through notifyRan or notifyFailed. The queue is
 * guarded by the worker thread's own monitor, which both invoke and the worker lock.
 */
package fr.callalin.i3s.moteur2.execution;

import diet.api.client.DietClient;
import diet.api.data.DietData;
import diet.api.data.DietProfile;
import diet.api.util.ProfileHelper;
import diet.corba.corba_profile_desc_t;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.SeD;

import java.util.HashMap;
import java.util.LinkedList;

public class SeDInvoker extends Invoker
{
    /**
     * One invoker per workflow; getInvoker is the only code here that fills it.
     */
    private final static HashMap<Workflow,SeDInvoker> invokers = new HashMap<Workflow,SeDInvoker>();
    
    private SeDThread wsthread;
    /**
     * Pending invocations in arrival order. The first invoke creates it, and it is read or changed
     * only while holding the wsthread monitor.
     */
    private LinkedList<Invocation> events;

    /**
     * Returns the workflow's cached invoker or builds one. The map lock is held only around the
     * lookup and around the insertion, not while the constructor initializes the DIET client.
     * Because terminate clears the inherited thread field, a terminated invoker is restarted here
     * the next time it is looked up.
     */
    public static SeDInvoker getInvoker(Workflow workflow)
    {
        SeDInvoker invoker = null;
        synchronized (invokers)
        {
            invoker = invokers.get(workflow);
        }
        if (invoker == null)
        {
            invoker = new SeDInvoker(workflow);
            synchronized (invokers)
            {
                invokers.put(workflow, invoker);
            }
        }
        if (invoker.thread == null) {
        	invoker.startInvoker();
        }
        return invoker;
    }
    
    protected SeDInvoker(Workflow workflow)
    {
    	super(workflow);
    	// This is a JVM-wide system property, so it applies to the whole process and not just to
    	// this invoker.
    	System.setProperty("com.sun.CORBA.transport.ORBTCPReadTimeouts",
		"1000:600000:180000:2000");
    	// getenv returns null when MOTEUR2 is unset, and string concatenation then yields a path
    	// beginning with "null/".
    	String conf = System.getenv("MOTEUR2")+"/client_java.cfg";
    	 try {
             String args[] = new String[0];
             // A nonzero return from initialize and a thrown exception are both reported through
             // the workflow log's exit.
             if (DietClient.initialize(conf, args) != 0) {
            	 workflow.getLog().exit("Error while initializing diet");
             } else {
            	 workflow.getLog().print("DIET Client is successfully initialized");
             }
         } catch (Exception e) {
        	 workflow.getLog().exit(e.toString()+" Error while initializing diet");
         }
    	 
    }
    
    class SeDThread extends Thread
    {
    	/**
    	 * Set by terminate; run checks it before each pass and again before waiting.
    	 */
    	private boolean stop = false;
        @Override
        public void run()
        {
            boolean cond;
            
            // Each pass drains the queue one invocation at a time. The lock is taken only to test
            // or remove, so invoke can add work while process runs.
            while(!stop) {
                synchronized(this) {
                    cond = !events.isEmpty();
                }
                while(cond) {
                    Invocation invocation;
                    synchronized(this) {
                         invocation = events.removeFirst();
                    }
                    process(invocation);
                    synchronized(this) {
                        cond = !events.isEmpty();
                    }
                }
                try {
                    synchronized(this) {
                        // Emptiness is tested again under the same lock that invoke holds for add
                        // and notify. An invocation queued after the drain is therefore never
                        // missed: either it is seen here, or its notify arrives after wait has
                        // released the monitor.
                        if (events.isEmpty() && !stop) {
                            wait();
                        }
                    }
                } catch(InterruptedException ex) {
    		            }
            }
        }
        /**
         * Sets the flag and wakes the worker if it is waiting. sleep is the static Thread.sleep,
         * so it pauses the caller for 10 ms rather than the worker, and it does not wait for the
         * worker to finish.
         */
        public void terminate() {
        	stop = true;
        	synchronized(this) {
        		notify();
        	}
        	try {
				sleep(10);
			} catch (InterruptedException ex) {
				
			}
        }

       
        /**
         * Frees the profile before reporting; used for failures after diet_profile_alloc. Earlier
         * failures call notifyFailed directly because no profile exists yet.
         */
        private void fail(Invocation invocation, DietProfile profile, String message) {
        	DietData.diet_profile_free(profile);
        	notifyFailed(invocation, message);
        }

        /**
         * Prepares one invocation and launches its call. Every failure reports through
         * notifyFailed and returns without starting a call.
         */
        private void process(Invocation invocation) {
       
        	SeD proc = (SeD) invocation.getProcessor();
        	DataLine line = invocation.getDataLine();
        	corba_profile_desc_t[] profiles = DietClient.getProfiles();
            corba_profile_desc_t serverprof = null;
            if (profiles != null) {
                 // The first server profile whose path equals the processor's path is used.
                 for (int t=0; t<profiles.length; t++) {
                	 if (profiles[t].path.equals(proc.getPath())) {
                		 serverprof = profiles[t]; 
                		 break;
                	 }
                 }
            }
            // Parameters are indexed 0 through getOut(), so the server profile must have exactly
            // getOut()+1 entries. For example, getInout() 1 and getOut() 2 need length 3, with
            // index 2 the only output.
            if (serverprof==null || ProfileHelper.getProfileLength(serverprof)!=proc.getOut()+1) {
            	notifyFailed(invocation, "No matching server profile found for "+proc.getPath());
            	return;
            }
        	DietProfile profile = DietData.diet_profile_alloc(proc.getPath(), proc.getIn(), proc.getInout(), proc.getOut());
        	int i=0;
        	// INPUT DATA
        	for (Port p:proc.getInputPorts())
        	{
                InputPort port = (InputPort) p;
                // The i-th input port in getInputPorts order fills profile parameter i, so that
                // order must match the server's parameter order.
                Data d = line.get(port);
                if (d.isArray())
                {
                    DataArray list = (DataArray) d;
               
                }
                else
                {
                    DataItem item = (DataItem) d;
                    switch (ProfileHelper.getParamType(serverprof, i)) {
                    // The input value must be a number (an Integer, or the Long of a SeD output), or the cast throws.
                    case DietData.DIET_SCALAR:
                    	if (DietData.diet_scalar_set(DietData.diet_parameter(profile, i), 
                    			((Number)item.getValue()).intValue(), 0, DietData.DIET_INT) != 0) {
                    		fail(invocation, profile, "Error while setting parameter number "+i+" of type DIET_SCALAR (input)");
                    		return;
                    	}
                       	 break;
                    case DietData.DIET_STRING:
                    	String tmp = (String)item.getValue()+'\0';
                    	if (DietData.diet_string_set(DietData.diet_parameter(profile, i), 
                    			tmp, 0) != 0) { 
                        		fail(invocation, profile, "Error while setting parameter number "+i+" of type DIET_STRING (input)");
                        		return;
                        }
                    	break;
                    case DietData.DIET_FILE:
                        // When the table's handler for this path is empty, the file is sent by its
                        // path with mode 2. AsynchronousExecution.run later records the id DIET
                        // assigns to such parameters, so the next invocation with the same path
                        // takes the reuse branch below.
                        if (proc.getWorkflow().getTable().getHandler((String)item.getValue()).equals("")) {
                        	if (DietData.diet_file_set(DietData.diet_parameter(profile, i), 
                    			2, (String)item.getValue()) != 0) { 
                        		fail(invocation, profile, "Error while setting parameter number "+i+" of type DIET_FILE (input)");
                        		return;
                        	}
                        } else {
                        	// the file is already known to DIET: reuse it through its handler
                        	if (DietData.diet_file_set(DietData.diet_parameter(profile, i), 
                        			0, null) != 0) { 
                        		fail(invocation, profile, "Error while setting parameter number "+i+" of type DIET_FILE (input)");
                        		return;
                        	}
                        	DietData.diet_use_data(DietData.diet_parameter(profile, i), proc.getWorkflow().getTable().getHandler((String)item.getValue()));
                        }
                       	break;
                    case DietData.DIET_VECTOR:
                    	fail(invocation, profile, "DIET_VECTOR type not supported for parameter numer "+i);
                       	return;
                    case DietData.DIET_MATRIX:
                    	fail(invocation, profile, "DIET_MATRIX type not supported for parameter numer "+i);
                     	return;
                    case DietData.DIET_PARAMSTRING:
                    	fail(invocation, profile, "DIET_PARAMSTRING type not supported for parameter numer "+i);
                      	return;
                    case DietData.DIET_DATA_TYPE_COUNT:
                    	fail(invocation, profile, "DIET_DATA_TYPE_COUNT type not supported for parameter numer "+i);
                      	return;
                   default:
                	   fail(invocation, profile, "Unknown type "+ProfileHelper.getParamType(serverprof,i)+" for parameter number "+i);
                	   return;
                    }
                   
                }
                i++;
        	}
        
          	 	// OUTPUT DATA
        	for (i=proc.getInout()+1; i<=proc.getOut(); i++) 
        	{
        		switch (ProfileHelper.getParamType(serverprof, i)) {
                case DietData.DIET_SCALAR:
                	if (DietData.diet_scalar_set(DietData.diet_parameter(profile, i), null, 0, DietData.DIET_INT) != 0) { 
                		fail(invocation, profile, "Error while intializing parameter number "+i+" of type DIET_SCALAR (output)");
                		return;
                	}
               		 break;
                case DietData.DIET_STRING:
                	if (DietData.diet_string_set(DietData.diet_parameter(profile, i), null, 0) != 0) { 
                    		fail(invocation, profile, "Error while intializing parameter number "+i+" of type DIET_STRING (output)");
                    		return;
                    }
                	break;
                 case DietData.DIET_FILE:
                	if (DietData.diet_file_set(DietData.diet_parameter(profile, i), 2, null) != 0) { 
                    	fail(invocation, profile, "Error while setting parameter number "+i+" of type DIET_FILE (output)");
                    	return;
                    }
                	break;
                 case DietData.DIET_VECTOR:
                 	fail(invocation, profile, "DIET_VECTOR type not supported for parameter numer "+i);
                    return;
                 case DietData.DIET_MATRIX:
                 	fail(invocation, profile, "DIET_MATRIX type not supported for parameter numer "+i);
                    return;
                 case DietData.DIET_PARAMSTRING:
                 	fail(invocation, profile, "DIET_PARAMSTRING type not supported for parameter numer "+i);
                    return;
                 case DietData.DIET_DATA_TYPE_COUNT:
                 	fail(invocation, profile, "DIET_DATA_TYPE_COUNT type not supported for parameter numer "+i);
                    return;
                default:
                	fail(invocation, profile, "Unknown type "+ProfileHelper.getParamType(serverprof,i)+" for parameter number "+i);
                	return;
                }
        	}
        	// The call runs on its own thread so the worker can move on to the next queued
        	// invocation. That thread takes over the profile and frees it once the results are
        	// read.
        	new SeDInvoker.AsynchronousExecution(invocation,profile, serverprof).start();
        }
     
    }
    
    /**
     * One per invocation; holds the prepared profile and the matched server profile that is needed
     * to read the results.
     */
    class AsynchronousExecution extends Thread
    {
    	private DietProfile profile;
    	private Invocation invocation;
    	private corba_profile_desc_t serverprof;
       
        AsynchronousExecution(Invocation invocation, DietProfile profile, corba_profile_desc_t serverprof)
        {
        	
        	this.profile = profile;
        	this.invocation = invocation;
        	this.serverprof = serverprof;
        }
        
        @Override
        public void run()
        {
        	// diet_call blocks this thread until the remote service returns; a nonzero result
        	// fails the invocation.
        	if (DietClient.diet_call(profile) != 0)
        	{
            	notifyFailed(invocation, "diet call for SeD "+this.getName()+" failed");
            	return;
            } 
        	SeD proc = (SeD) invocation.getProcessor();
        	DataLine line = invocation.getDataLine();
            int i=0;
    		// INPUT DATA
            for (Port p:proc.getInputPorts())
            {
                InputPort port = (InputPort) p;
                Data d = line.get(port);
                if (d.isArray())
                {
                    DataArray list = (DataArray) d;
                }
                else
                {
                   DataItem item = (DataItem) d;
                   // Only input parameters set with mode 2, which is the by-path branch of
                   // process, are examined here.
                   if (DietData.diet_parameter((profile), i).value.desc.mode==2) {
                	   switch (ProfileHelper.getParamType(serverprof, i)) {
                	   case DietData.DIET_FILE:
                		   String fileID = profile.getProfile().parameters[i].desc.id.idNumber;
                		   // The id is stored only when the path has no handler yet, so an entry
                		   // already in the table is kept.
                		   if (proc.getWorkflow().getTable().getHandler((String)item.getValue()).equals("")) {
                			   proc.getWorkflow().addToTable(fileID,(String)item.getValue());
                		   }
                		   break;
                    default:
                    	break;
                    }
                   }
                }
                i++;
            }
            HashMap<OutputPort,Data>  produced = invocation.getProduced();
            // Output ports are walked in getOutputPorts order against parameters getInout()+1
            // onward, the same indices process declared.
            i = proc.getInout() + 1;
            for (Port p: proc.getOutputPorts())
            {
                OutputPort port = (OutputPort) p;
                Data  d = null;
                // The port gets an entry up front; a type other than the three handled below
                // leaves it null.
                produced.put(port, d);
                
                switch (ProfileHelper.getParamType(serverprof, i)) {
               	case DietData.DIET_SCALAR:
               		// TODO to be generalized
               		 d = new DataItem(Long.valueOf(DietData.diet_scalar_int_get(DietData.diet_parameter(profile, i),null)), null);
               		  break;
                case DietData.DIET_STRING:
                	d = new DataItem(DietData.diet_string_get(DietData.diet_parameter(profile, i),0), null);
                	break;
                case DietData.DIET_FILE:
                	   String fileID = profile.getProfile().parameters[i].desc.id.idNumber;
                	   String filename = profile.getProfile().parameters[i].desc.specific.file().path;
                	   // The output file's DIET id is mapped to the path the file arrived at, and
                	   // that path becomes the port's value. Passing it to a later SeD input then
                	   // reuses the file through its handler.
                	   proc.getWorkflow().addToTable(fileID,filename);
                	   d = new DataItem(profile.getProfile().parameters[i].desc.specific.file().path, null);
                	break;
                default:
                	break;
                }
                i++;
                produced.put(port, d);
            }
          
            
       		// Freed only after every value above has been copied out of its parameters.
       		DietData.diet_profile_free(profile);
            Runtime.getRuntime().gc();
            Runtime.getRuntime().runFinalization();
            notifyRan(invocation);
        }
    }
 

	@Override
    protected void invoke(Invocation invocation)
    {
        // The queue and worker are created on first use. The queue is created before the thread
        // starts, so the worker never sees it null.
        if (wsthread == null)
        {
            events = new LinkedList<Invocation>();
            wsthread = new SeDThread();
            wsthread.start();
        }
        // Locking wsthread takes the same monitor the worker uses in its synchronized(this)
        // blocks, so adding and notifying cannot slip between its emptiness check and its wait.
        synchronized (wsthread)
        {
        	events.add(invocation);
            wsthread.notify();
        }
    }
	
	@Override
	protected void terminate()
	{
		// Does nothing when no worker is running. Clearing wsthread makes the next invoke build a
		// fresh queue and worker, and clearing thread makes getInvoker restart the invoker.
		if (wsthread != null )
		{
			super.terminate();
			wsthread.terminate();
		
			wsthread = null;
			thread = null;
		}
	}
	
	
	
}
