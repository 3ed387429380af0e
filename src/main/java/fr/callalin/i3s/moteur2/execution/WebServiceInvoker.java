/*
 * Runs a workflow's web-service invocations asynchronously. invoke queues each invocation on a
 * single dispatcher thread, which passes it to a fixed-size pool whose size comes from server
 * preferences. Each pooled task builds SOAP headers from the workflow's credentials, proxy and
 * VOMS settings and exec mode, fills the request from the data line by input port name, and calls
 * the operation. It then maps the response onto output ports by name and reports through notifyRan
 * or notifyFailed. A static map holds one invoker per workflow; terminate shuts the pool, after
 * which getInvoker builds a new instance.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.WebService;

import bralatro.access.GridUserCredentials;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import jigsaw.ws.Element;
import jigsaw.ws.Header;
import jigsaw.ws.consumer.WSDLParserCacheManager;
import jigsaw.ws.consumer.type.TypedSynchronousConsumer;
import jigsaw.ws.parser.WSDLParser;

public class WebServiceInvoker extends Invoker {

	/**
	 * Registry of one invoker per workflow; every access synchronizes on the map itself.
	 */
	private static final HashMap<Workflow,WebServiceInvoker> invokers =
		new HashMap<Workflow,WebServiceInvoker>();

	private WebServiceThread wsthread;
	/**
	 * Sized once at construction; after shutdown it accepts no new tasks, which getInvoker detects
	 * through isShutdown.
	 */
	private final ExecutorService wsThreadPool = Executors.newFixedThreadPool(ServerPreferences.getPreferences().getMaxWSThreads());

	/**
	 * Lookup and insertion are locked separately, so the check and the replacement are not one
	 * atomic step.
	 */
	public static WebServiceInvoker getInvoker(Workflow workflow) {
		WebServiceInvoker invoker = null;
		synchronized(invokers) {
			invoker = invokers.get(workflow);
		}
		// terminate shut the pool of the last run down, so a new run takes a new invoker
		if (invoker==null || invoker.wsThreadPool.isShutdown()) {
			invoker = new WebServiceInvoker(workflow);
			synchronized(invokers) {
				invokers.put(workflow, invoker);
			}
		}
		// thread is inherited from Invoker; it is unset on a fresh invoker and cleared by
		// terminate, so startInvoker runs in either case.
		if (invoker.thread==null) {
			invoker.startInvoker();
		}
		return invoker;
	}

	protected WebServiceInvoker(Workflow workflow) {
		super(workflow);
	}

	/**
	 * A single dispatcher thread drains a FIFO queue of invocations and forwards each to the pool,
	 * so queueing never waits on a service call.
	 */
	class WebServiceThread extends Thread {

		private boolean stop   = false;
		private LinkedList<Invocation> events = new LinkedList<Invocation>();

		public WebServiceThread() { }

		@Override
		public void run() {
			while (!stop) {
				boolean cond;
				synchronized(this) {
					cond = !events.isEmpty();
				}
				// The lock is released while an item is processed so add can enqueue meanwhile;
				// emptiness is rechecked after each item.
				while (cond) {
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
						// Waits only when not stopped and nothing is queued; add and terminate
						// both notify under this same lock.
						if (!stop && events.isEmpty())
							wait();
					}
				}
				catch (InterruptedException ex) { }
			}
		}

		/**
		 * Sets the flag and wakes the loop, which exits at its next check of stop, so items still
		 * queued may not be forwarded. The short sleep does not join the thread.
		 */
		public void terminate() {
			stop = true;
			synchronized(this) {
				notify();
			}
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException ex) { }
		}

		/**
		 * Only submits to the pool, so up to the pool size of service calls can run at once.
		 */
		private void process(Invocation invocation) {
			wsThreadPool.execute(new WebServiceExecution(invocation));
		}

		private class WebServiceExecution implements Runnable {
			private Invocation invocation = null;

			WebServiceExecution(Invocation invocation) {
				this.invocation = invocation;
			}

			public void run() {
				SynchronousProcess(invocation);
			}

			/**
			 * Builds the header list, fills the arguments, dispatches the operation and hands the
			 * result map to processResponse. The three caught exception types and an unmatched
			 * input port are reported as failures.
			 */
			private void SynchronousProcess(Invocation invocation) {
				WebService processor = (WebService)invocation.getProcessor();
				try {
					DataLine line = invocation.getDataLine();
					TypedSynchronousConsumer consumer = new TypedSynchronousConsumer(processor.getWSDL());
					Collection<Port> inputs = processor.getInputPorts();
					GridUserCredentials credentials = processor.getWorkflow().getUserCredentials();

					ArrayList<Header> cheader = new ArrayList<Header>();

					// The DN, login and password headers are each sent only when non-null and
					// non-empty.
					if (credentials.getDistinguishedName()!=null && credentials.getDistinguishedName().length()>0) {
						Header dn = new Header(new QName("http://i3s.callalin.fr/jigsaw", "dn", "jigsaw"));
						dn.setText(credentials.getDistinguishedName());
						cheader.add(dn);
					}

					if (credentials.getLogin()!=null && credentials.getLogin().length()>0) {
						Header login = new Header(new QName("http://i3s.callalin.fr/jigsaw", "login", "jigsaw"));
						login.setText(credentials.getLogin());
						cheader.add(login);
					}

					if (credentials.getPassword()!=null && credentials.getPassword().length()>0) {
						Header password = new Header(new QName("http://i3s.callalin.fr/jigsaw", "password", "jigsaw"));
						password.setText(credentials.getPassword());
						cheader.add(password);
					}

					// Once a proxy server is set, its port header is sent even when the host is
					// empty; the VOMS block follows the same pattern.
					MyproxyServer server = processor.getWorkflow().getMyproxyServer();
					if (server!=null) {
						if (server.getHost()!=null && server.getHost().length()>0) {
							Header myproxyServer = new Header(new QName("http://i3s.callalin.fr/jigsaw", "myproxy-server", "jigsaw"));
							myproxyServer.setText(server.getHost());
							cheader.add(myproxyServer);
						}

						Header myproxyPort = new Header(new QName("http://i3s.callalin.fr/jigsaw", "myproxy-port", "jigsaw"));
						myproxyPort.setText(Integer.toString(server.getPort()));
						cheader.add(myproxyPort);
					}

					VOMSServer voms = processor.getWorkflow().getVomsServer();
					// Records whether VOMS supplied a VO header, so the fallback below adds at
					// most one.
					Header vo = null;
					if (voms!=null) {

						if (voms.getHost()!=null && voms.getHost().length()>0) {
							Header vomsServer = new Header(new QName("http://i3s.callalin.fr/jigsaw", "voms-server", "jigsaw"));
							vomsServer.setText(voms.getHost());
							cheader.add(vomsServer);
						}

						Header vomsPort = new Header(new QName("http://i3s.callalin.fr/jigsaw", "voms-port", "jigsaw"));
						vomsPort.setText(Integer.toString(voms.getPort()));
						cheader.add(vomsPort);

						if (voms.getDN()!=null && voms.getDN().length()>0) {
							Header vomsDN = new Header(new QName("http://i3s.callalin.fr/jigsaw", "voms-dn", "jigsaw"));
							vomsDN.setText(voms.getDN());
							cheader.add(vomsDN);
						}

						if (voms.getName()!=null && voms.getName().length()>0) {
							vo = new Header(new QName("http://i3s.callalin.fr/jigsaw", "vo", "jigsaw"));
							vo.setText(voms.getName());
							cheader.add(vo);
						}

					}

					// Example: with no VOMS server, or one whose name is empty, vo stays null and
					// the credentials' virtual organization is sent instead.
					if (vo==null) {
						vo = new Header(new QName("http://i3s.callalin.fr/jigsaw", "vo", "jigsaw"));
						vo.setText(credentials.getVirtualOrganization());
						cheader.add(vo);
					}

					Header execMode = new Header(new QName("http://i3s.callalin.fr/jigsaw", "exec-mode", "jigsaw"));
					// Any mode other than LOCAL and DIRAC is sent as glite.
					switch(processor.getWorkflow().getGridExecMode()) {
						case LOCAL:
							execMode.setText("local");
							break;
						case DIRAC:
							execMode.setText("dirac");
							break;
						default:
							execMode.setText("glite");
							break;
					}
					cheader.add(execMode);

					Map<String, Object> results = null;
					// Without input ports the operation is called with null arguments and the WSDL
					// parser is not consulted.
					if (!inputs.isEmpty()) {
						WSDLParser parser = WSDLParserCacheManager.getWSDLParser(processor.getWSDL());
						// The request template comes from a cached parser for the same WSDL; each
						// input port must name one of its child elements.
						Element arguments = parser.getRequestSequence(processor.getOperation());
						for(Port p : inputs) {
							InputPort port = (InputPort)p;
							Data d = line.get(port);
							Element e = arguments.getElement(port.getName());
							if (e==null) {
								notifyFailed(invocation,"Definition of processor \"" + processor.getName() +
										"\" is incompatible with WSDL file \"" + processor.getWSDL().toString() +
										"\": input port \"" + p.getName() + "\" does not match any parameter of" +
										" submission operation \"" + processor.getOperation() + "\"");
								// Returns before dispatching, so the service is not called when a
								// port has no matching parameter.
								return;
							}
							// Array data is passed as a list, anything else as its single value.
							if (d.isArray())
								e.setValue(((DataArray)d).toArrayList());
							else
								e.setValue(((DataItem)d).getValue());
						}

						results = consumer.dispatchAndType(processor.getOperation(), arguments,cheader);
					}
					else {
						results = consumer.dispatchAndType(processor.getOperation(), null,cheader);
					}
					processResponse(invocation, results);
					return;
				}
				catch (WSDLException e) {
					notifyFailed(invocation, "WSDL parse error: " + e.getMessage());
				}
				catch (SOAPException e) {
					notifyFailed(invocation, "Web service execution failure: processor " +
							processor.getName() + ":\n" + e.getMessage());
				} catch (URISyntaxException e) {
					notifyFailed(invocation, "Web service execution failure: processor " +
							processor.getName() + ":\n" + e.getMessage());
				}
			}

			/**
			 * Null results count as failure. Otherwise each output port must find its name in the
			 * results; the first missing or mistyped one reports failure and stops, leaving the
			 * ports already placed in produced. notifyRan is called only after every port is
			 * filled.
			 */
			private void processResponse(Invocation invocation, Map<String, Object> results) {
				WebService processor = (WebService)invocation.getProcessor();
				if (results==null) {
					notifyFailed(invocation, "Web service execution failure: processor "
							+ processor.getName());
				}
				else {
					HashMap<OutputPort, Data> produced = invocation.getProduced();
					for(Port p : processor.getOutputPorts()) {
						OutputPort port = (OutputPort)p;
						Object e = results.get(port.getName());
						if (e==null) {
							notifyFailed(invocation, "Definition of processor \"" + processor.getName() +
									"\" is incompatible with WSDL file \"" + processor.getWSDL().toString() +
									"\": output port \"" + p.getName() + "\" does not match any response " +
									"parameter of submission operation \"" + processor.getOperation() + "\"");
							return;
						}
						Data d = null;
						// Example: on a port of depth 1, a List result with three elements becomes
						// a three-item DataArray; a scalar there raises ClassCastException and
						// fails the invocation.
						if (port.getDepth()>0) {
							try {
								d = new DataArray((List<?>)e);
							}
							catch (ClassCastException f) {
								notifyFailed(invocation, "Web service execution failure: invalid output on port " +
										"\"" + port.getName() + "\" of processor \"" + processor.getName() +
										"\": an array was expected but a scalar was received\n");
								return;
							}
						}
						else
							d = new DataItem(e, null);
						produced.put(port,d);
					}
					notifyRan(invocation);
				}
			}

		}

		/**
		 * Appends at the tail and wakes the dispatcher under the lock it waits on.
		 */
		public void add(Invoker.Invocation invocation) {
			synchronized(this) {
				events.add(invocation);
				notify();
			}
		}

	}

	@Override
	public void notifyRan(Invocation invocation) {
		super.notifyRan(invocation);
	}

	@Override
	public void notifyFailed(Invocation invocation, String error) {
		super.notifyFailed(invocation, error);
	}

	/**
	 * The dispatcher is created lazily, on the first invocation and on the first one after each
	 * terminate.
	 */
	@Override
	protected void invoke(Invocation invocation) {
		if (wsthread==null) {
			wsthread = new WebServiceThread();
			wsthread.start();
		}
		wsthread.add(invocation);
	}

	/**
	 * The threads are stopped and cleared only if a dispatcher was started, but the pool is shut
	 * down in every case: running calls finish and this instance takes no new ones.
	 */
	@Override
	protected void terminate() {
		if (wsthread!=null) {
			super.terminate();
			wsthread.terminate();
			wsthread = null;
			thread = null;
		}
		wsThreadPool.shutdown();
	}
}
