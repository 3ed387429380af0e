package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.exceptions.BeanshellException;
import fr.callalin.i3s.moteur2.processor.Beanshell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs Beanshell invocations on one worker thread per invoker and releases them in batches called
 * stages. The first stage is released at five queued invocations, and each later stage at nine;
 * fewer are released once the worker has had nothing to run for a second.
 */
public class AdvanceBeanshellInvoker extends BeanshellInvoker
{
	private static BeanshellInterpreter bs;
	private static final HashMap<Workflow, AdvanceBeanshellInvoker> invokers=new HashMap<Workflow,AdvanceBeanshellInvoker>();
	private BeanshellThread bthread;
	private ExecutionTrace exeTrace =new ExecutionTrace();
	
	/**
	 * Records, for each stage, how many invocations were released and how many have run so far.
	 */
	class ExecutionTrace
	{
		private int current_stage=-1;
		HashMap<Integer, Stage> stages=new HashMap<Integer, Stage>();
		
		class Stage
		{
			private int ninvs;
			private int nruns;
			
			Stage(int _ninvs)
			{
				ninvs=_ninvs;
				nruns=0;
			}
		}
		
		public ExecutionTrace()
		{
			
		}
		
		/**
		 * A stage is finished once its run count reaches its invocation count. Before any stage
		 * exists, this returns false.
		 */
		public synchronized boolean isFinished()
		{
			Stage stage=stages.get(current_stage);
			if(stage!=null)
			{
				return (stage.nruns>=stage.ninvs);
			}
			return false;
		}
		
		public synchronized void inscreaseNoRuns()
		{
			Stage stage=stages.get(current_stage);
			if(stage!=null)
			{
				stage.nruns++;	
				// The run that completes a stage pauses 100 ms while still holding the trace lock.
				if(stage.nruns==stage.ninvs)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ex)
					{
					}
				}
			}
		}
		
		public synchronized void addStage(int _nbinvs)
		{
			// Stage numbers start at 0, because current_stage begins at -1 and is incremented
			// before use.
			current_stage++;
			stages.put(current_stage, new Stage(_nbinvs));
		}
	}
	
	
	/**
	 * Returns the invoker for this workflow, creating it on first request. Returns null if the
	 * interpreter cannot be built. The interpreter is static, so all workflows share one.
	 */
	public static AdvanceBeanshellInvoker getInvoker(Workflow workflow)
	{
		AdvanceBeanshellInvoker invoker=null;
		
		synchronized (invokers)
		{
			invoker=invokers.get(workflow);
		}
		
		if(invoker==null)
		{
			if(bs==null)
			{
				try
				{
					bs=new BeanshellInterpreter(workflow.getLog());
				}
				catch(Exception e)
				{
					return null;
				}
			}
			invoker=new AdvanceBeanshellInvoker(workflow);
			
			synchronized (invokers)
			{
				invokers.put(workflow, invoker);
			}
		}
		
		// Restarts the base dispatch thread after terminate has cleared it.
		if(invoker.thread==null)
			invoker.startInvoker();
		
		return invoker;
	}
	
	protected AdvanceBeanshellInvoker(Workflow workflow)
	{
		super(workflow);
	}
	
	class BeanshellThread extends Thread
	{
		private boolean stop=false;
		private LinkedList<Invocation> events;
		private LinkedList<Invocation> eventsToInvoke;
		private boolean firststage=true;
		
		public BeanshellThread()
		{
			events=new LinkedList<Invocation>();
			eventsToInvoke =new LinkedList<Invocation>();
		}
		
		/**
		 * The lock is held only while touching the queue, so add can keep enqueueing during
		 * process.
		 */
		public void run()
		{
			while(!stop)
			{
				boolean cond;
				
				synchronized (this)
				{
					cond=!events.isEmpty();
				}
				
				while(cond)
				{
					Invocation invocation;
					
					synchronized (this)
					{
						invocation=events.removeFirst();
					}
					process(invocation);
					
					synchronized (this)
					{
						cond=!events.isEmpty();
					}
				}
				
				try
				{
					synchronized (this)
					{
						while(events.isEmpty() && !stop)
						{
							wait(1000);
							// A batch short of its stage size is released once the worker has had
							// nothing to run for a second, as no more invocations may come to fill it.
							if(events.isEmpty() && !stop && !eventsToInvoke.isEmpty())
								add(null);
						}
					}
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		
		public void terminate()
		{
			System.out.println("Workflow finished the execution!");
			// stop is set before notify so that the woken loop exits instead of waiting again.
			stop=true;
			
			synchronized (this)
			{
				notify();
			}
				
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}
		}
		
		private void process(Invocation invocation)
		{
			Beanshell proc=(Beanshell)invocation.getProcessor();

			try
			{
				String error;
				// The interpreter is shared by the invokers of all workflows, so one invocation's
				// variables are set, used and read back before another's.
				synchronized (bs)
				{
					bs.set(proc,invocation.getDataLine());
				
					bs.invoke(proc,proc.getCode());
				
					// When reading the outputs reports an error, the invocation is marked failed
					// and is not counted as a run.
					error=bs.unsset(proc,invocation.getProduced());
				}
			
				if(error!=null)
				{
					notifyFailed(invocation,"Beanshell execution failure: processor "+proc.getName()+": "+error);
					return;
				}
				
			}
			catch(BeanshellException e)
			{
				notifyFailed(invocation,e.toString());
				return;
			}
			
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}
		
			notifyRan(invocation);
			
			exeTrace.inscreaseNoRuns();
		}
		
		/**
		 * Invocations collect here until the batch size is reached, then all move to the worker
		 * queue at once. For example, invocations 1–5 form stage 0 and invocations 6–14 form stage
		 * 1. A null invocation releases those collected so far, however few.
		 */
		public synchronized void add(Invocation invocation)
		{
			if(invocation!=null)
				eventsToInvoke.add(invocation);
			
			int size=eventsToInvoke.size();
			
			boolean ok=(invocation==null);
			if(firststage)
			{
				if(size==5)
				{
					ok=true;
					firststage=false;
				}
			}
			else
			{
				if(size==9)
					ok=true;
			}
			
			if(ok)
			{	
				HashMap<String, Integer> nbInvoc=new HashMap<String, Integer>();
				
				synchronized (this)
				{
					Iterator it=eventsToInvoke.iterator();
					while(it.hasNext())
					{
						Invocation inv=(Invocation)it.next();
						
						String proc_name=inv.getProcessor().getName();
						
						if(nbInvoc.get(proc_name)!=null)
						{
							int n=nbInvoc.get(proc_name);
							nbInvoc.put(proc_name, new Integer(n+1));
						}
						else
							nbInvoc.put(proc_name, 1);
						
						events.add(inv);
					}
					notify();
				}
				
				// The size is read before clearing so that the stage records this batch's count.
				int nbinvs=eventsToInvoke.size();
				exeTrace.addStage(nbinvs);
				eventsToInvoke.clear();
				
				System.out.println("Stage "+exeTrace.current_stage+" has "+nbinvs+" invocations");
				for(String proc_name: nbInvoc.keySet())
				{
					System.out.println("Processor "+proc_name+" has "+nbInvoc.get(proc_name).intValue()+" invocations.");
				}
			}
		}
	}
		
	@Override
	protected void invoke(Invocation invocation)
	{
		if(bthread==null)
		{
			bthread=new BeanshellThread();
			bthread.start();
		}
			
		bthread.add(invocation);
	}
	
	@Override
	protected void terminate()
	{
		if(bthread!=null)
		{
			super.terminate();
			bthread.terminate();
			bthread=null;
			thread=null;
		}
	}
}
