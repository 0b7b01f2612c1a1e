/*
 * Eclipse debug target for a remote SAP JVM: it maps IDebugTarget calls onto a threads-state model
 * and onto command packets placed on a ConnectionController's write queue. A subclass supplies the
 * controller through getController; initTarget creates the packet handler, the view controllers
 * and the model, queues the start packet and starts controller and model. closeTarget disposes the
 * view controllers when the packet reader finishes, on disconnect, or when the plug-in bundle
 * stops. Each command passes through sendBackendCommand, which merges expression evaluations
 * arriving within about 100 ms into one packet. Feature flags come from system properties read
 * once when the class loads.
 */
package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.controller.io.PacketReader;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacketImpl;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacketImpl;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacketImpl;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacketImpl;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacketImpl;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.connection.ConnectionController;
import com.sap.jvm.debugging.ui.connection.PacketHandlerImpl;
import com.sap.jvm.debugging.ui.model.BreakPointController;
import com.sap.jvm.debugging.ui.model.IThreadsStateModel;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.debugging.ui.model.ThreadsStateModel;
import com.sap.jvm.debugging.ui.model.ThreadsStateModel2;
import com.sap.jvm.debugging.ui.utils.EclipseVersion;
import com.sap.jvm.debugging.ui.views.DebugViewController;
import com.sap.jvm.debugging.ui.views.ExpressionViewController;
import com.sap.jvm.debugging.ui.views.VariableViewController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public abstract class AbstractSapJvmDebugTarget implements IDebugTarget, PacketReader.PacketReaderListener, Plugin.BundleLifeCycleListener {
	
	/**
	 * True only when the system property is set to "true", per Boolean.getBoolean.
	 */
	protected final static boolean FILTER_PACKETS = Boolean.getBoolean("com.sap.jvm.debugging.ui.filter.packets");
	
	private final static boolean REQUEST_DISASSEMBLY;
	static {
		// Disassembly defaults to off on SWT 3.3 and 3.4 and to on elsewhere; the system property
		// overrides the default either way.
		if (EclipseVersion.isSWT33 || EclipseVersion.isSWT34) {
			REQUEST_DISASSEMBLY = getSystemProperty("com.sap.jvm.debugging.ui.support.disassembly", false);
		} else {
			REQUEST_DISASSEMBLY = getSystemProperty("com.sap.jvm.debugging.ui.support.disassembly", true);
		}
	}
	
	private final static boolean REQUEST_DECOMPILATION = getSystemProperty("com.sap.jvm.debugging.ui.support.decompilation", false);
	
	private ILaunch launch;
	private RemoteProcess process;
	private ConnectionController controller; 

	
	/**
	 * Both flags are fixed at construction and gate the disconnect and terminate operations.
	 */
	private boolean allowDisconnect;
	private boolean allowTerminate;

	/**
	 * Set while terminate waits for the remote JVM, so a second terminate call returns at once.
	 */
	private boolean isTerminating;
	private boolean isTerminated;
	
	private IThreadsStateModel threadsModel;
	private VariableViewController variableController;
	private BreakPointController breakPointController;
	private ExpressionViewController exprController;
	private DebugViewController debugViewController;
	
	private LifeCycleListener myLifeCycleListener;
	
	/**
	 * Evaluation packets waiting to be merged; the list also serves as the lock for the batching
	 * code.
	 */
	private List<EvalExpressionPacket> delayedEvalPackets = new ArrayList<EvalExpressionPacket>();
	
	private final File workspace;
	private final Object traceContext;
	private final Tracer tracer;
	
	/**
	 * The newer model is used unless the property is exactly "false"; an unset property selects it
	 * too.
	 */
	private final boolean useNewModel = !"false".equals(System.getProperty("com.sap.jvm.debugging.modelv2"));
	
	/**
	 * Notified just before and just after closeTarget disposes the view controllers.
	 */
	public interface LifeCycleListener {
		void beforeTargetIsClosed();
		void afterTargetIdClosed();
	}
	
	public AbstractSapJvmDebugTarget(ILaunch launch,
						   boolean allowDisconnect, boolean allowTerminate,
						   File workspace) throws IOException {
		this.launch = launch;
		process = new RemoteProcess(launch);
		this.threadsModel = useNewModel ?
				new ThreadsStateModel2(this, launch) :
				new ThreadsStateModel(this, launch);
		this.myLifeCycleListener = null;
		// Registered so that stopBundle closes this target when the plug-in stops.
		Plugin.addBundleStopListener(this);

		this.allowDisconnect = allowDisconnect;
		this.allowTerminate = allowTerminate;
		this.workspace = workspace;
		// Trace output goes to frontend.log inside the given workspace directory, through a tracer
		// named after this package.
		this.traceContext = new File(workspace, "frontend.log");
		this.tracer = Trace.get(AbstractSapJvmDebugTarget.class.getPackage().getName(), traceContext);
	}
	
	/**
	 * Only one listener is kept; a new call replaces the previous one, and closeTarget clears it.
	 */
	void setLifeCycleListener(LifeCycleListener lcl) {
		this.myLifeCycleListener = lcl;
	}
	

	// the plugin is closing
	public void stopBundle() {
		closeTarget();
	}

	protected void initTarget(IProgressMonitor monitor) {
		// The handler turns incoming packets into updates of threadsModel.
		PacketHandlerImpl handler = new PacketHandlerImpl(threadsModel);
		controller = getController(handler); 

		// A null controller means no connection: the monitor is cancelled and the view controllers
		// are not created, so they stay null.
		if (controller == null) {
			monitor.setCanceled(true);
			return;
		}
		
		debugViewController = new DebugViewController(threadsModel);
		variableController = new VariableViewController(threadsModel);
		breakPointController = new BreakPointController(threadsModel);
		exprController = new ExpressionViewController(threadsModel.getDebugTarget());
		
		// The listener is added before the controller starts so finished cannot be missed, and the
		// start packet is queued before start so it is the first command in the write queue.
		controller.addListener(this);
		sendBackendCommand(new StartDebuggingPacketImpl());
		controller.start();
		threadsModel.start();
	}
	
	
	protected void closeTarget() {
		// Order is listener callback, disposal of the four view controllers, second callback, then
		// removal from the plug-in's listeners.
		if (myLifeCycleListener != null)
			myLifeCycleListener.beforeTargetIsClosed();
		
		breakPointController.dispose();
		variableController.dispose();
		exprController.dispose();
		debugViewController.dispose();
		
		if (myLifeCycleListener != null)
			myLifeCycleListener.afterTargetIdClosed();
		
		Plugin.removeBoardUpdateListener(this);
		myLifeCycleListener = null;
	}
	
	
	/**
	 * Subclasses open the connection here; returning null makes initTarget cancel.
	 */
	protected abstract ConnectionController getController(PacketHandler handler);
	
	public IThreadsStateModel getModel() {
		return threadsModel;
	}
	
	public VariableViewController getVariableController() {
		return variableController;
	}

	public BreakPointController getBreakPointController() {
		return breakPointController;
	}

	public ExpressionViewController getExprController() {
		return exprController;
	}

	public DebugViewController getDebugViewController() {
		return debugViewController;
	}
	
	
	

	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of PacketReaderListener
	 *  -----------------------------------------------------------------------
	 */
	public void finished(IOException exception) {
		// Called when the packet reader stops, with the IOException if one ended it; the target is
		// closed and a terminate event fired.
		closeTarget();
		fireTerminateEvent();
	}

	
	
	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of IDebugElement, IDebugTarget
	 *  -----------------------------------------------------------------------
	 */
	
	public ILaunch getLaunch() {
		return launch;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	
	public String getModelIdentifier() {
		return "com.sap.jvm.debugging.ui.RemoteDebuggingPresentation";
	}

	public String getName() throws DebugException {
		return I18n._ts(I18n.TextType.XGRP, "SAP JVM Debug Target");
	}

	public IProcess getProcess() {
		return process;
	}

	
	
	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of IDisconnect
	 *  -----------------------------------------------------------------------
	 */
	
	public boolean canDisconnect() {
		// Disconnect is possible only when allowed, a controller exists and it is still connected.
		if (allowDisconnect == false) {
			return false;
		}
		return (controller == null) ? false : !controller.isDisconnected();
	}


	public void disconnect() throws DebugException {
		if (allowDisconnect == false) {
			return;
		}
		
		if (controller == null) {
			return;
		}
		
		// Stops the controller, detaches this listener, closes the target and fires the terminate
		// event; an IOException from stop becomes a DebugException.
		try {
			controller.stop();
			controller.removeListener(this);
			closeTarget();
			fireTerminateEvent();
		} catch (IOException e) {
			throw new DebugException(new Status(IStatus.ERROR, "com.sap.jvm.debugging.ui", e.getMessage()));
		}
	}
	

	public boolean isDisconnected() {
		// A terminated target counts as disconnected; otherwise a target that may not disconnect
		// reports false, and a missing controller counts as disconnected.
		if (isTerminated)
			return true;
		
		if (allowDisconnect == false) {
			return false;
		}
		return (controller == null) ? true : controller.isDisconnected();
	}
	

	
	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of ITerminate
	 *  -----------------------------------------------------------------------
	 */

	public boolean canTerminate() {
		// Terminating is offered only when allowed and no termination is running or done.
		return allowTerminate && !isTerminating && !isTerminated();
	}


	public boolean isTerminated() {
		// A controller that has disconnected also makes the target terminated.
		return isTerminated || (controller != null && controller.isDisconnected());
	}

	
	public void terminate() throws DebugException {
		if (isTerminating || isTerminated)
			return;
		
		if (allowTerminate == false) {
			return;
		}
		
		// If the connection is already gone, the target is only marked terminated; no exit packet
		// is sent and no event is fired.
		if (controller.isDisconnected()) {
			isTerminated = true;
			return;
		}
		
		isTerminating = true;
		// The exit packet goes straight onto the write queue, bypassing sendBackendCommand and its
		// batching.
		controller.getWriteQueue().add(new ExitVmPacketImpl(1));
		
		// wait up to 5 seconds for the remote JVM to disconnect
		for (int timeoutLeft=5000; !controller.isDisconnected() && timeoutLeft>0; timeoutLeft-=100) {
			// Polls every 100 ms, at most 50 times, about 5 seconds in all.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// If the JVM is still connected after the wait, the launch is terminated and the target
		// disconnected, which closes it and fires its own terminate event.
		if (!controller.isDisconnected()) {
			if (launch != null) {
				launch.terminate();
			}
			
			disconnect();
		}

		isTerminated = true;
		isTerminating = false;
		
		fireTerminateEvent();
	}


	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of ISuspendResume
	 *  -----------------------------------------------------------------------
	 */
	
	public boolean canResume() {
		// Both resume and suspend require a connected target and the model's consent.
		return !isDisconnected() && threadsModel.canResume();
	}

	
	public boolean canSuspend() {
		return !isDisconnected() && threadsModel.canSuspend();
	}

	
	public boolean isSuspended() {
		return threadsModel.isSuspended();
	}

	
	public void resume() throws DebugException {
		threadsModel.resumeAll();
	}

	
	public void suspend() throws DebugException {
		threadsModel.suspendAll();
	}
	
	

	/*
	 *  -----------------------------------------------------------------------
	 *  Thread access
	 *  -----------------------------------------------------------------------
	 */

	public IThread[] getThreads() throws DebugException {
		return threadsModel.getThreads(); 
	}

	
	public boolean hasThreads() throws DebugException {
		return threadsModel.hasThreads();
	}


	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of IAdaptable
	 *  -----------------------------------------------------------------------
	 */

	public <T> T getAdapter(Class<T> adapter) {
		// No adapters are offered for any type.
		return null;
	}


	/*
	 *  -----------------------------------------------------------------------
	 *  Breakpoint support
	 *  -----------------------------------------------------------------------
	 */
	
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		// Delegates to a static check, so support does not depend on this target's state.
		return BreakPointController.supportsBreakpoint(breakpoint);
	}


	/*
	 *  -----------------------------------------------------------------------
	 *  Methods of IMemoryBlockRetrieval
	 *  -----------------------------------------------------------------------
	 */

	public boolean supportsStorageRetrieval() {
		return false;
	}

	
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}


	
	/*
	 *  -----------------------------------------------------------------------
	 *  Breakpoint change notifications
	 *  -----------------------------------------------------------------------
	 */
	
	public void breakpointAdded(IBreakpoint breakpoint) {
		// The three breakpoint notifications only print a line to standard output.
		System.out.println("breakpointAdded");
	}


	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		System.out.println("breakpointRemoved");
	}


	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		System.out.println("breakpointChanged");
	}

	
	/**
	 * Directory holding the trace files for this remote JVM.
	 */
	public File getWorkspace() {
		return workspace;
	}
	
	
	/**
	 * Context object for tracing.
	 */
	public Object getTraceContext() {
		return traceContext;
	}
	
	protected Tracer getTracer() {
		return tracer;
	}
	
	/*
	 * Packet dispatcher
	 */
	
	public void selectStackFrame(long threadID, int stackFrameSelected) {
		sendBackendCommand(new ThreadListSelectPacketImpl(threadID, stackFrameSelected)); 
	}
	
	
	public void expandVariable(long threadID, int stackFrameSelected, 
			                   boolean expanded, IVariableImpl var) {
        sendBackendCommand(
        		new LocalVariableExpansionPacketImpl(threadID, stackFrameSelected, expanded, var.getPath())); 
	}

	
	public void selectVariable(long threadID, int stackFrameSelected, 
						 boolean selected, IVariableImpl[] vars) {
		// Each selected variable's path becomes one row of a jagged array, in the order of vars.
		VariableTreeNodeImpl[][] selection = new VariableTreeNodeImpl[vars.length][];
		for (int i=0; i<vars.length; i++)
			selection[i] = vars[i].getPath();
		
		sendBackendCommand(
				new LocalVariableSelectPacketImpl(threadID, stackFrameSelected, selected, selection)); 
	}

	public void requestDisassembly(long threadID, int stackFrameSelected) {
        // The two flags come from the system properties read at class load.
        sendBackendCommand(new RequestDisassemblyByThreadPacketImpl(threadID, stackFrameSelected, REQUEST_DISASSEMBLY, REQUEST_DECOMPILATION)); 
	}

	public void selectThread(long threadID) {
        // Sends -1 as the frame index, unlike selectStackFrame, which sends a real frame index.
        sendBackendCommand(new ThreadListSelectPacketImpl(threadID, -1)); 
	}

	public void resumeAllThreads() {
		sendBackendCommand(new ResumeAllThreadsPacketImpl());
	}

	public void suspendAllThreads() {
		sendBackendCommand(new SuspendAllThreadsPacketImpl());
	}

	public void resumeThread(long threadID) {
		sendBackendCommand(new ResumeThreadPacketImpl(threadID));
	}

	public void suspendThread(long threadID) {
		sendBackendCommand(new SuspendThreadPacketImpl(threadID));
	}
	
	public void stepOut(long threadID) {
		StepThreadPacketImpl step = new StepThreadPacketImpl(threadID, StepThreadPacket.StepPolicy.STEP_OUT);
		sendBackendCommand(step);
	}
	
	public void stepOver(long threadID, boolean byteCodeStep) {
		// byteCodeStep picks the STEP_MIN variant of the policy instead of the regular one;
		// stepInto does the same.
		StepThreadPacketImpl step = new StepThreadPacketImpl(threadID, byteCodeStep ? StepThreadPacket.StepPolicy.STEP_MIN_OVER : StepThreadPacket.StepPolicy.STEP_OVER);
		sendBackendCommand(step);
	}

	
	public void stepInto(long threadID, boolean byteCodeStep) {
		StepThreadPacketImpl step = new StepThreadPacketImpl(threadID, byteCodeStep ? StepThreadPacket.StepPolicy.STEP_MIN_INTO : StepThreadPacket.StepPolicy.STEP_INTO);
		sendBackendCommand(step);
	}
	
	/**
	 * Callers hold the delayedEvalPackets lock: sendBackendCommand and the timer thread both call
	 * this inside a synchronized block.
	 */
	private void sendDelayedEvalPackets() {
		if (delayedEvalPackets.size() < 1)
			return;
		
		// A single pending packet is sent unchanged, without building a merged packet.
		if (delayedEvalPackets.size() == 1) {
			QueueHelper.put(controller.getWriteQueue(), delayedEvalPackets.get(0));
			delayedEvalPackets.clear();
			return;
		}
		
		// compile an array of expression indices from all delayed EvalExpressionPacket commands 
		int size = 0;
		for (EvalExpressionPacket packet : delayedEvalPackets)
			size += packet.getExpressionIndices().length;

		int[] ids = new int[size];
		int off = 0;
		for (EvalExpressionPacket packet : delayedEvalPackets) {
			int[] curr = packet.getExpressionIndices();
			System.arraycopy(curr, 0, ids, off, curr.length);
			off += curr.length;
		}
		assert off == ids.length;
		
		final EvalExpressionPacketImpl commandPacket = new EvalExpressionPacketImpl(ids);
		// The list is cleared before queueing, so a later evaluation starts a new batch and a new
		// timer.
		delayedEvalPackets.clear();

		QueueHelper.put(controller.getWriteQueue(), commandPacket);
	}
	
	public void sendBackendCommand(final DebuggingPacket commandPacket) {
		synchronized (delayedEvalPackets) {
			// Evaluation packets are held back; only the first one of a batch starts a background
			// thread that sleeps 100 ms and then flushes the whole batch.
			if (commandPacket instanceof EvalExpressionPacket) {
				delayedEvalPackets.add((EvalExpressionPacket)commandPacket);
				// run a 100ms wait for other EvalExpressionPacket
				if (delayedEvalPackets.size() == 1) {
					ThreadRunner.run(new Runnable() {
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) { /* do nothing */ }
							
							synchronized (delayedEvalPackets) {
								sendDelayedEvalPackets();
							}
						}
					});
				}
				
				return;
			} else {
				// Any other command first flushes pending evaluations, so they reach the queue
				// before it and the order of commands is kept.
				sendDelayedEvalPackets();
			}
		}
		
		// Non-evaluation commands are queued outside the lock.
		QueueHelper.put(controller.getWriteQueue(), commandPacket);
	}

	/**
	 * resources and typeNames are parallel lists: the bytes of resource i are stored under type
	 * name i.
	 */
	public void redefineClassses(List<IResource> resources, List<String> typeNames) {
		Map<String, byte[]> mapping = new HashMap<String, byte[]>();
		for (int i=0; i<resources.size(); i++) {
			// skip resources which are not files
			if (!(resources.get(i) instanceof IFile))
				continue;
			
			try {
				// The file is read one byte at a time into memory.
				InputStream is = ((IFile)resources.get(i)).getContents();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					int c;
					while((c = is.read()) >= 0) {
						bos.write(c);
					}
					bos.close();
					is.close();
					mapping.put(typeNames.get(i), bos.toByteArray());
				} catch (IOException e) {
					// A file that fails to read is logged and left out; the packet is still sent
					// with the remaining entries, even when the map is empty.
					tracer.warn(e, "Error reading "+resources.get(i));
				}
			} catch (CoreException e) {
				tracer.warn(e, "Error reading "+resources.get(i));
			}
		}

		sendBackendCommand(new HotCodeReplacementPacketImpl(mapping));
	}

	/*
	 *  -----------------------------------------------------------------------
	 *  General service functions
	 *  -----------------------------------------------------------------------
	 */

	public void fireTerminateEvent() {
		// Sends TERMINATE together with a CONTENT change so views refresh this target.
		threadsModel.fireDebugEvents(
				new DebugEvent(this, DebugEvent.TERMINATE), 
				new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
	}


	public void fireCreationEvent() {
		threadsModel.fireDebugEvents(
				new DebugEvent(this, DebugEvent.CREATE),
				new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
	}
	
	
	public static boolean isDisassemblySupported() {
		return REQUEST_DISASSEMBLY;
	}

	public static boolean isDecompilationSupported() {
		return REQUEST_DECOMPILATION;
	}
	
	/**
	 * An unset property yields the default; any value other than "true", ignoring case, parses to
	 * false.
	 */
	private static boolean getSystemProperty(String property, boolean defaultValue) {
		String configuredValue = System.getProperty(property, Boolean.toString(defaultValue));
		return Boolean.parseBoolean(configuredValue);
	}	
}
