package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.impl.breakpoints.AbstractBreakpoint;
import com.sap.jvm.debugging.impl.breakpoints.BreakpointManager;
import com.sap.jvm.debugging.impl.breakpoints.ExceptionBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.LineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodBciBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodEntryBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodExitBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.MethodLineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.TypeLineBreakpointImpl;
import com.sap.jvm.debugging.impl.breakpoints.WatchPointImpl;
import com.sap.jvm.debugging.impl.decompiler.AnnotatedPrintStreamImpl;
import com.sap.jvm.debugging.impl.decompiler.Decompiler;
import com.sap.jvm.debugging.impl.decompiler.Disassembler;
import com.sap.jvm.debugging.impl.types.ClassHandleImpl;
import com.sap.jvm.debugging.impl.types.FrameHandleImpl;
import com.sap.jvm.debugging.impl.types.ThreadHandleImpl;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.VMDisconnectedException;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.connect.AttachingConnector;
import com.sap.jvm.jdi.connect.IllegalConnectorArgumentsException;
import com.sap.jvm.jdi.connect.spi.Connection;
import com.sap.jvm.jdi.connect.spi.TransportService;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.ClassPrepareEvent;
import com.sap.jvm.jdi.event.Event;
import com.sap.jvm.jdi.event.EventIterator;
import com.sap.jvm.jdi.event.EventQueue;
import com.sap.jvm.jdi.event.EventSet;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.MethodEntryEvent;
import com.sap.jvm.jdi.event.MethodExitEvent;
import com.sap.jvm.jdi.event.StepEvent;
import com.sap.jvm.jdi.event.ThreadDeathEvent;
import com.sap.jvm.jdi.event.ThreadStartEvent;
import com.sap.jvm.jdi.event.VMStartEvent;
import com.sap.jvm.jdi.event.WatchpointEvent;
import com.sap.jvm.jdi.request.ClassPrepareRequest;
import com.sap.jvm.tools.jdi.GenericAttachingConnector;
import com.sap.jvm.tools.jdi.SocketConnection;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

/**
 * Main class that represents the debugging connection
 */
public class DebuggerImpl implements Debugger, Runnable
{
	/** Period in ms to poll for events on an idle VM */
	private static final long POLLING_PERIOD_MS = 500L;
	/** The incoming EventQueue with JDI events */
	private final EventQueue queue;
	/** The manager implementation to manage threads */
	private final ThreadManager threadManager;
	/** The manager implementation to manage breakpoints and not-installed classes */
	private final BreakpointManager breakpointManager;
	/** The manager implementation to manage expressions */
	private final ExpressionEvaluationManager expressionManager;
	/** True as long as we run */
	private volatile boolean running;
	/** Allows class preparation tracking for {@link #breakpointManager} */
	private final ClassPrepareRequest classPrepareRequest;
	/** The active listener for the threads notifications */
	private final ThreadNotificationService notificationService;
	/** The tracer for this class */
	private final Tracer tracer;
	/** The event set that signals the VMStart event */
	private EventSet vmStartEvent;
	/** True iff all breakpoints etc. have been set and/or the VM's execution should start */
	private boolean started;
	/** True iff this debugger connection keeps the VM suspended at its start until {@link #start()} is called */
	private final boolean waitForStart;

	/**
	 * Allows a quick test of the debugger
	 * 
	 * @param args The host and the port of the VM to debug
	 */
	public static void main(final String[] args) throws Exception
	{
		// The lock and the one-slot array let the listener callback, which runs on another thread,
		// hand main the thread that hit a breakpoint and wake it.
		final Object breakpointLock = new Object();
		final ThreadHandle[] bpThreads = new ThreadHandle[1];
		// Connects with no trace context, an empty session suffix and waitForStart false, so the
		// event thread sends the initial thread list at once instead of waiting for start().
		DebuggerImpl db = DebuggerImpl.create(args[0], Integer.parseInt(args[1]), new ThreadStateListener()
		{
			@Override
			public void threadStateChanged(Debugger debugger, ThreadChanges changes)
			{
				System.out.println("Thread started: ");
				for	(ThreadHandle thread: changes.getStartedThreads())
				{
					System.out.println(thread.getName() + " (" + thread.getId() + ")");
				}
				System.out.println("Thread stopped: ");
				for	(ThreadHandle thread: changes.getStoppedThreads())
				{
					System.out.println(thread.getName() + " (" + thread.getId() + ")");
				}
				System.out.println("Thread state changed: ");
				for	(ThreadHandle thread: changes.getChangedThreads())
				{
					System.out.println(thread.getName() + " (" + thread.getId() + "): " + (thread.isSuspended() ? " suspended" : "running"));
					// Remembers the last thread reported with breakpoint hits; main later resumes
					// that thread.
					if	(thread.getBreakpointsHit().length > 0)
					{
						bpThreads[0] = thread;
						for	(Breakpoint breakpoint: thread.getBreakpointsHit())
						{
							System.out.println("Breakpoint hit: " + breakpoint);
						}
					}
					if	(thread.isSuspended())
					{
						for	(FrameHandle frame: thread.getFrames())
						{
							System.out.println("    " + frame);
						}
					}
				}
				// Main is only woken once some thread with a breakpoint hit has been recorded.
				if	(bpThreads[0] != null)
				{
					synchronized(breakpointLock)
					{
						breakpointLock.notify();
					}
				}
			}
			
			@Override
			public void vmDisconnected()
			{
				System.out.println("Disconnected");
			}
		}, null, "", false);
		db.resumeAll();
		// Three rounds, each after a random delay of up to one second, suspend and resume a
		// randomly chosen thread to exercise the state notifications; a round does nothing while
		// no threads are known.
		for	(int i = 0;i < 3;i++)
		{
			Thread.sleep((int)(Math.random() * 1000));
			ThreadHandle[] threads = db.threadManager.getAllThreads();
			if	(threads.length > 0)
			{
				// Math.random() lies in [0,1), so the truncated product is a valid index: with 4
				// threads and 0.9 it gives 3.
				ThreadHandle thread = threads[(int)(Math.random() * threads.length)];
				thread.suspend();
				thread.resume();
			}
		}
		// Once enabled, the next entry into String.hashCode by a debuggee thread reaches the
		// listener as a breakpoint hit.
		Breakpoint bp = db.createMethodEntryBreakpoint("java.lang.String.hashCode");
		bp.setEnabled(true);
		synchronized(breakpointLock)
		{
			// The loop rechecks the slot, so a wake-up with no recorded thread goes back to
			// waiting.
			while (bpThreads[0] == null)
				breakpointLock.wait();
			bpThreads[0].resume();
		}
		// Gives the event thread time to report the resume before main returns; that thread is a
		// daemon and will not keep the process alive.
		Thread.sleep((int)(Math.random() * 1000));
	}
	
	/**
	 * @param vm The virtual machine to debug
	 * @param threadListener The listener that is notified with every change in this debugger connection
	 * @param context The trace context
	 * @param sessionSuffix The suffix appended to the name of the event handler thread; may be null
	 * @param waitForStart See {@link #waitForStart}
	 * @throws IOException
	 */
	private DebuggerImpl(VirtualMachine vm, final ThreadStateListener threadListener, final Object context, final String sessionSuffix, final boolean waitForStart) throws IOException
	{
		// The trace context goes to the VM before the managers below are built.
		vm.setTraceContext(context);
		// A null suffix becomes empty, so the handler thread name is then just the fixed prefix.
		final String sessionName = sessionSuffix == null ? "" : sessionSuffix;
		this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.core.event.handler");

		// The queue is the only VM reference kept; every later method reaches the VM through
		// queue.virtualMachine().
		this.queue = vm.eventQueue(); 
		this.waitForStart = waitForStart;
		// Construction order matters: both managers take the expression manager, and ThreadManager
		// also needs notificationService, so those two are built first.
		this.expressionManager = new ExpressionEvaluationManager(context);
		this.breakpointManager = new BreakpointManager(vm, this.expressionManager, context);
		

		this.notificationService = new ThreadNotificationService(threadListener, this, context, sessionName);
		this.threadManager = new ThreadManager(this.notificationService, vm, this.expressionManager, context);

		this.running = true;
		// The request is only created here; run() sets its suspend policy and enables it on the
		// event thread.
		this.classPrepareRequest = vm.eventRequestManager().createClassPrepareRequest();

		// The thread starts only after every final field is assigned, and Thread.start makes those
		// writes visible to run().
		Thread eventThread = new Thread(this, "Debugger-JDI-EventHandler" + sessionName);
		eventThread.setDaemon(true);
		eventThread.start();
	}
	
	/**
	 * Does the complete work of reading events from the VM and handling them.
	 * Also demultiplexes several JDI events to one of this debugger's events and
	 * triggers the notification of the caller of new threads, suspends etc.
	 */
	@Override
	public void run()
	{
		// suspend policy 1: suspend only the event thread
		this.classPrepareRequest.setSuspendPolicy(1);
		// Class-prepare events stop the loading thread until this loop resumes the set after
		// handleClassPrepare, so pending breakpoints are installed before the new class's code can
		// run.
		this.classPrepareRequest.enable();
		
		// With waitForStart the initial snapshot is sent later by start(), not here.
		if	(!this.waitForStart)
		{
			this.notificationService.start(new InitialThreadsUpdater());
		}
		// running is read once per pass, and remove returns null after POLLING_PERIOD_MS, so
		// disconnect() takes effect within about half a second.
		while	(this.running)
		{
			final EventSet eventSet;
			try	
			{
				eventSet = this.queue.remove(POLLING_PERIOD_MS);
				if	(eventSet == null)
				{
					continue;
				}
			}
			catch (InterruptedException ex)
			{
				// An interrupt does not end the loop; only disconnect() or a lost VM does.
				continue;
			}
			catch (VMDisconnectedException ex)
			{
				// A lost VM stops notifications and returns directly, skipping the dispose call at
				// the end of run().
				this.tracer.tr("Debugger VM has been disconnected. Exiting, bye!");
				this.notificationService.stop();
				return;
			}

			// breakpoints and breakpointThreads are parallel lists: entry i pairs a breakpoint
			// with the thread that hit it. exceptions holds the thrown object per thread for
			// exception breakpoints. All three are fresh for each event set.
			final ArrayList<AbstractBreakpoint> breakpoints = new ArrayList<AbstractBreakpoint>();
			final ArrayList<ThreadReference> breakpointThreads = new ArrayList<ThreadReference>();
			final HashMap<ThreadReference, ObjectReference> exceptions = new HashMap<ThreadReference, ObjectReference>();
			// Holding the monitor keeps start() from running between the VM-start check and the
			// storing of vmStartEvent.
			synchronized(this)
			{
				final EventIterator eit = eventSet.eventIterator();
				// Any event that must leave threads stopped sets keepSuspended; if none does, the
				// whole set is resumed below.
				boolean keepSuspended = false;
				boolean isStartEvent = false;
				while	(eit.hasNext())
				{
					final Event event = eit.nextEvent();
					this.tracer.tr("Event: %s", new Object[]{event});
					if	(event instanceof ThreadStartEvent)
					{
						// Thread start and death work is queued for the notification service, and
						// this loop does not resume the set.
						notificationService.add(new ThreadStartUpdater((ThreadStartEvent)event));
						keepSuspended = true;
					}
					else if	(event instanceof ThreadDeathEvent)
					{
						notificationService.add(new ThreadDeathUpdater((ThreadDeathEvent)event));
						keepSuspended = true;
					}
					else if	(event instanceof ClassPrepareEvent)
					{
						// do not send notifications; instead, synchronously install breakpoints
						this.breakpointManager.handleClassPrepare((ClassPrepareEvent)event);
					}
					else if	(event instanceof BreakpointEvent)
					{
						final BreakpointEvent breakpointEvent = (BreakpointEvent)event;
						// getBreakpointFor returns null for an event that matches no known
						// breakpoint; such an event does not keep the set suspended.
						final AbstractBreakpoint breakpoint = this.breakpointManager.getBreakpointFor(breakpointEvent);
						if	(breakpoint != null)
						{
							breakpoints.add(breakpoint);
							breakpointThreads.add(breakpointEvent.thread());
							keepSuspended = true;
						}
					}
					else if	(event instanceof MethodExitEvent)
					{
						final MethodExitEvent methodExitEvent = (MethodExitEvent)event;
						final AbstractBreakpoint breakpoint = this.breakpointManager.getBreakpointFor(methodExitEvent);
						if	(breakpoint != null)
						{
							breakpoints.add(breakpoint);
							breakpointThreads.add(methodExitEvent.thread());
							keepSuspended = true;
						}
					}
					else if	(event instanceof MethodEntryEvent)
					{
						final MethodEntryEvent methodEntryEvent = (MethodEntryEvent)event;
						final AbstractBreakpoint breakpoint = this.breakpointManager.getBreakpointFor(methodEntryEvent);
						if	(breakpoint != null)
						{
							breakpoints.add(breakpoint);
							breakpointThreads.add(methodEntryEvent.thread());
							keepSuspended = true;
						}
					}
					else if	(event instanceof ExceptionEvent)
					{
						final ExceptionEvent exceptionEvent = (ExceptionEvent)event;
						final AbstractBreakpoint breakpoint = this.breakpointManager.getBreakpointFor(exceptionEvent);
						if	(breakpoint != null)
						{
							breakpoints.add(breakpoint);
							breakpointThreads.add(exceptionEvent.thread());
							// Keyed by thread, so a second exception event for the same thread in
							// one set replaces the first.
							exceptions.put(exceptionEvent.thread(), exceptionEvent.exception());
							keepSuspended = true;
						}
					}
					else if	(event instanceof WatchpointEvent)
					{
						final WatchpointEvent watchpointEvent = (WatchpointEvent)event;
						final AbstractBreakpoint breakpoint = this.breakpointManager.getBreakpointFor(watchpointEvent);
						if	(breakpoint != null)
						{
							breakpoints.add(breakpoint);
							breakpointThreads.add(watchpointEvent.thread());
							keepSuspended = true;
						}
					}
					else if	(event instanceof StepEvent)
					{
						// Step results are handled on the notification side, and the set stays
						// suspended.
						this.notificationService.add(new ThreadStepUpdater((StepEvent)event));
						keepSuspended = true;
					}
					else if	(event instanceof VMStartEvent)
					{
						// keep the debuggee suspended on VM start until start() is called
						if	(this.waitForStart && !this.started)
						{
							keepSuspended = true;
							isStartEvent = true;
						}
					}
				}
				// Resumes sets holding only class-prepare events, unmatched breakpoint events, or
				// a VM start that need not be held.
				if	(!keepSuspended)
				{
					eventSet.resume();
				}
				else if	(isStartEvent)
				{
					// A VM reports its start once, so the slot is expected to be empty here.
					assert this.vmStartEvent == null;
					// The set stays suspended until start() resumes it.
					this.vmStartEvent = eventSet;
				}
				else if	(!breakpoints.isEmpty())
				{
					// suspend policy 2: all threads are suspended
					this.notificationService.add(new BreakpointUpdater(breakpoints, breakpointThreads, exceptions, eventSet.suspendPolicy() == 2));
				}
			}
		}
		// Normal exit after disconnect(): notifications stop first, then the VM mirror is
		// disposed, which ends the connection.
		this.tracer.tr("Disconnecting debugger from VM. Exiting, bye!");
		this.notificationService.stop();
		
		this.queue.virtualMachine().dispose();
	}

	/**
	 * Marks this debugger as stopped; this will finally terminate the running
	 * thread which reads events from the underlying VM
	 */
	@Override
	public void disconnect()
	{
		// The flag is volatile, so the event thread sees it on its next pass, within one polling
		// period.
		this.running = false;
	}

	@Override
	public MethodEntryBreakpoint createMethodEntryBreakpoint(String method)
	{
		// Each factory only builds a breakpoint bound to breakpointManager; main shows setEnabled
		// called afterwards to make it active.
		return new MethodEntryBreakpointImpl(this.breakpointManager, method);
	}

	@Override
	public MethodExitBreakpoint createMethodExitBreakpoint(String method)
	{
		return new MethodExitBreakpointImpl(this.breakpointManager, method);
	}

	@Override
	public MethodLineBreakpoint createMethodLineBreakpoint(String method, int lineNr, boolean isRelative)
	{
		return new MethodLineBreakpointImpl(this.breakpointManager, method, lineNr, isRelative);
	}

	@Override
	public MethodBciBreakpoint createMethodBciBreakpoint(String method, int bci)
	{
		return new MethodBciBreakpointImpl(this.breakpointManager, method, bci);
	}

	@Override
	public ExceptionBreakpoint createExceptionBreakpoint(String exception, boolean isCaught, boolean isUncaught, boolean subtypes)
	{
		return new ExceptionBreakpointImpl(this.breakpointManager, exception, isCaught, isUncaught, subtypes);
	}

	@Override
	public WatchPoint createWatchPoint(String className, String fieldName, boolean isAccess, boolean isModification)
	{
		return new WatchPointImpl(this.breakpointManager, className, fieldName, isAccess, isModification);
	}

	@Override
	public LineBreakpoint createLineBreakpoint(String file, int lineNr, String className)
	{
		return new LineBreakpointImpl(this.breakpointManager, file, lineNr, className);
	}

	@Override
	public TypeLineBreakpoint createTypeLineBreakpoint(int lineNr, String className)
	{
		return new TypeLineBreakpointImpl(this.breakpointManager, lineNr, className);
	}

	@Override
	public void setSkipAllBreakpoints(boolean skipAllBreakpoints)
	{
		this.breakpointManager.setSkipAllBreakpoints(skipAllBreakpoints);
	}

	@Override
	public void start()
	{
		synchronized (this)
		{
			// Later calls do nothing, so the initial snapshot is sent at most once and the held
			// set is resumed at most once.
			if	(!this.started)
			{
				// With waitForStart, run() skipped the initial snapshot; it is queued here, before
				// the VM-start set is resumed.
				if (this.waitForStart) this.notificationService.start(new InitialThreadsUpdater());
				this.started = true;
				// vmStartEvent is still null if the VM start has not arrived yet; run() then sees
				// started set and resumes that set at once.
				if (this.vmStartEvent != null) this.vmStartEvent.resume();
				this.vmStartEvent = null;
			}
		}
	}

	@Override
	public void resumeAll()
	{
		this.threadManager.resumeAll();
	}

	@Override
	public void suspendAll()
	{
		this.threadManager.suspendAll();
	}

	@Override
	public void exitVm(int exitCode)
	{
		this.queue.virtualMachine().exit(exitCode);
	}

	@Override
	public String redefineClasses(Map<String, byte[]> classBytes)
	{
		// Each name is mapped to every prepared loaded type with that name, for example one per
		// class loader, and all of them receive the same bytes.
		final VirtualMachine vm = this.queue.virtualMachine();
		final Map<ReferenceType, byte[]> classToBytes = new HashMap<ReferenceType, byte[]>();
		for	(Map.Entry<String, byte[]> entry: classBytes.entrySet())
		{
			this.tracer.tr("Redefining class %s", new Object[]{entry.getKey()});
			final List<ReferenceType> classesByName = vm.classesByName(entry.getKey());
			for	(ReferenceType clazz: classesByName)
			{
				// Types not yet prepared are left out of the redefinition.
				if	(!clazz.isPrepared()) continue;
				classToBytes.put(clazz, entry.getValue());
			}
		} 
		// message stays null on success. For one of the five caught errors it becomes the error
		// class name, plus ": " and the detail text when there is one, e.g.
		// "java.lang.VerifyError" alone for a null message. Any other exception propagates.
		String message = null;
		try	
		{
			vm.redefineClasses(classToBytes);
		}
		catch (UnsupportedOperationException e)
		{
			message = e.getClass().getName() + (e.getMessage() == null ? "" : (": " + e.getMessage())); 
		}
		catch (NoClassDefFoundError e)
		{
			message = e.getClass().getName() + (e.getMessage() == null ? "" : (": " + e.getMessage()));
		}
		catch (VerifyError e)
		{
			message = e.getClass().getName() + (e.getMessage() == null ? "" : (": " + e.getMessage()));
		}
		catch (ClassFormatError e)
		{
			message = e.getClass().getName() + (e.getMessage() == null ? "" : (": " + e.getMessage()));
		}
		catch (ClassCircularityError e)
		{
			message = e.getClass().getName() + (e.getMessage() == null ? "" : (": " + e.getMessage()));
		}
		// Breakpoints are handled again for every type that was attempted, whether or not the
		// redefinition succeeded.
		for	(ReferenceType clazz: classToBytes.keySet())
		{
			this.breakpointManager.handleNewClass(clazz);
		}
		// Only after a successful redefinition are suspended threads checked for frames still
		// running old method bodies.
		if	(message == null) // redefinition was OK
		{
			for	(ThreadHandle thread: this.threadManager.getAllThreads())
			{
				if	(!thread.isSuspended()) continue;
				// Locks are taken in a fixed order, redefinition lock then evaluation lock, and
				// the finally block releases them in reverse.
				final Lock classRedefinitionLock = this.expressionManager.getClassRedefinitionLock(thread.getId());
				Lock evaluationLock = this.expressionManager.getEvaluationLock(thread.getId());
				this.expressionManager.lockEvaluationLock(classRedefinitionLock);
				try	
				{
					this.expressionManager.lockEvaluationLock(evaluationLock);
					// Refreshed so the frames reflect the VM after redefinition.
					thread.refresh();
					FrameHandle[] frames = thread.getFrames();
					// Walks from the frame just above the bottom one up to index 0; with 5 frames,
					// i runs 3, 2, 1, 0. The first obsolete frame found is therefore the outermost
					// one, and popping it removes every obsolete frame above it as well.
					for	(int i = frames.length-2;i >= 0;i--) // the bottom-most frame is skipped
					{
						final StackFrame frame = ((FrameHandleImpl)frames[i]).getFrame();
						final Method method = frame.location().method();
						if	(method.isObsolete())
						{
							this.tracer.tr("Found obsolete method in thread '%s': %s", new Object[]{thread.getName(), method});
							final ThreadHandleImpl threadImpl = (ThreadHandleImpl)thread;
							try
							{
								// JDI popFrames removes this frame and all frames above it,
								// leaving the thread at the call into the obsolete method.
								threadImpl.getReference().popFrames(frame);
								thread.refresh();
								try
								{
									// The evaluation lock is released and nulled before stepInto,
									// so the finally block does not release it a second time; the
									// step then runs with only the redefinition lock held.
									this.expressionManager.unlockEvaluationLock(evaluationLock);
								}
								finally
								{
									evaluationLock = null;
								}
								thread.stepInto();
								// At most one pop and one step per thread.
								break;
							}
							catch (IncompatibleThreadStateException e)
							{
								// The thread is left as it is, and the locks are still released in
								// the finally block.
								this.tracer.warn("Impossible exception while popping frames", e);
								break;
							}
						}
					}
				}
				finally
				{
					try	
					{
						if	(evaluationLock != null) this.expressionManager.unlockEvaluationLock(evaluationLock);
					}
					finally
					{
						this.expressionManager.unlockEvaluationLock(classRedefinitionLock);
					}
				}
			}
		}
		return message;
	}

	@Override
	public AnnotatedPrintStream getDisassembly(ClassHandle clazz)
	{
		// Needs a ClassHandleImpl; any other ClassHandle fails the cast.
		return getDisassembly(((ClassHandleImpl)clazz).getReferenceType());
	}

	@Override
	public AnnotatedPrintStream getDisassembly(String className, long classObjectId)
	{
		return getDisassembly(getClassByName(className, classObjectId));
	}

	@Override
	public AnnotatedPrintStream getDecompiledCode(ClassHandle clazz)
	{
		return getDecompiledCode(((ClassHandleImpl)clazz).getReferenceType());
	}

	@Override
	public AnnotatedPrintStream getDecompiledCode(String className, long classObjectId)
	{
		return getDecompiledCode(getClassByName(className, classObjectId));
	}

	private ReferenceType getClassByName(String className, long classObjectId)
	{
		// A name may match several loaded types. An id of 0 picks the first match; any other id
		// must equal a class object's uniqueID. For example, id 42 with no matching class object
		// throws.
		List<ReferenceType> classes = queue.virtualMachine().classesByName(className);
		if	(classes.size() == 0) throw new IllegalStateException("Class '" + className + "' not found");
		// if object id was specified, try to find the class with the corresponding object id
		ReferenceType clazz = null;
		if	(classObjectId != 0)
		{
			for (ReferenceType ref: classes)
			{
				if	(ref.classObject().uniqueID() == classObjectId)
				{
					clazz = ref;
					break;
				}
			}
		}
		else clazz = classes.get(0);
		// if nothing could be found, we can't do anything
		if	(clazz == null) throw new IllegalStateException("Class '" + className + "' with id " + classObjectId + " not found");
		return clazz;
	}

	private AnnotatedPrintStream getDisassembly(ReferenceType clazz)
	{
		// The stream is bound to the class, and the disassembler then writes into it.
		AnnotatedPrintStreamImpl result = new AnnotatedPrintStreamImpl(clazz);
		new Disassembler(clazz).print(result);
		return result;
	}

	private AnnotatedPrintStream getDecompiledCode(ReferenceType clazz)
	{
		AnnotatedPrintStreamImpl result = new AnnotatedPrintStreamImpl(clazz);
		new Decompiler(clazz).print(result, null);
		return result;
	}

	@Override
	public AnnotatedPrintStream createStream(String className, long classObjectId)
	{
		// Builds an empty stream that holds only the name and id, with no loaded type behind it.
		return new AnnotatedPrintStreamImpl(className, classObjectId);
	}

	public static DebuggerImpl create(final String hostame, final int port, final ThreadStateListener threadListener, final Object context, final String sessionSuffix, final boolean waitForStart) throws IOException
	{
		// JDWP handshake: the debugger sends the 14 ASCII bytes "JDWP-Handshake", and the VM
		// echoes the same 14 bytes. The reply is read into a scratch buffer and dropped before JDI
		// takes over the socket.
		final Socket socket = new Socket(hostame, port);
		socket.getOutputStream().write("JDWP-Handshake".getBytes());
		socket.getInputStream().read(new byte[14]);
		return create(socket, threadListener, context, sessionSuffix, waitForStart);
	}

	public static DebuggerImpl create(final Socket socket, final ThreadStateListener threadListener, final Object context, final String sessionSuffix, final boolean waitForStart) throws IOException
	{
		// Wraps the already-open socket, so the connector's attach reuses it instead of opening a
		// new connection.
		final AttachingConnector vmConnector = new GenericAttachingConnector(new OpenedSocketTransportService(socket), true);
		try
		{
			return new DebuggerImpl(vmConnector.attach(vmConnector.defaultArguments()), threadListener, context, sessionSuffix, waitForStart);
		}
		catch (IllegalConnectorArgumentsException e)
		{
			// A bad-arguments failure is rethrown as an IOException with the original as cause, so
			// callers deal with a single checked type.
			final IOException ioException =  new IOException("Connector arguments are wrong");
			ioException.initCause(e);
			throw ioException;
		}
	}
	
	/**
	 * Common base class for state updater used by {@link ThreadNotificationService}.
	 */
	private class ThreadUpdater implements Callable<ThreadChanges>
	{
		/**
		 * Does no real work, only calls {@link ThreadManager#getAllThreadsInternal()} to retrieve the
		 * state of all threads.
		 */
		@Override
		public ThreadChanges call() throws Exception
		{
			// Reports every thread as changed; subclasses do their event-specific work first and
			// then return this snapshot.
			return ThreadChanges.createForChanged(DebuggerImpl.this.threadManager.getAllThreadsInternal());
		}
	}
	
	/**
	 * State updater called when the first notification update should be sent to the calling code.
	 */
	private class InitialThreadsUpdater implements Callable<ThreadChanges>
	{
		@Override
		public ThreadChanges call() throws Exception
		{
			// Threads found by handleVmStart are reported as started.
			return ThreadChanges.createForStarted(DebuggerImpl.this.threadManager.handleVmStart());
		}
	}
	
	/**
	 * State updater called when a {@link ThreadStartEvent} was reported by the JDI.
	 * This notifies {@link ThreadManager#handleThreadStartEvent(ThreadStartEvent)}.
	 */
	private class ThreadStartUpdater extends ThreadUpdater
	{
		private final ThreadStartEvent event;
		public ThreadStartUpdater(ThreadStartEvent event)
		{
			this.event = event;
		}

		@Override
		public ThreadChanges call() throws Exception
		{
			ThreadHandle handle = DebuggerImpl.this.threadManager.handleThreadStartEvent(this.event);
			// Reports just the one new thread as started.
			return ThreadChanges.createForStarted(new ThreadHandle[]{handle});
		}
	}
	
	/**
	 * State updater called when a {@link ThreadDeathEvent} was reported by the JDI.
	 * This notifies {@link ThreadManager#handleThreadDeathEvent(ThreadDeathEvent)}.
	 */
	private class ThreadDeathUpdater extends ThreadUpdater
	{
		private final ThreadDeathEvent event;
		public ThreadDeathUpdater(ThreadDeathEvent event)
		{
			this.event = event;
		}

		@Override
		public ThreadChanges call() throws Exception
		{
			ThreadHandle handle = DebuggerImpl.this.threadManager.handleThreadDeathEvent(this.event);
			// Reports just the one ended thread as stopped.
			return ThreadChanges.createForStopped(new ThreadHandle[]{handle});
		}
	}
	
	/**
	 * State updater called when a {@link StepEvent} was reported by the JDI.
	 * This notifies {@link ThreadManager#handleStepEvent(StepEvent)}.
	 */
	private class ThreadStepUpdater extends ThreadUpdater
	{
		private final StepEvent event;
		public ThreadStepUpdater(StepEvent event)
		{
			this.event = event;
		}

		@Override
		public ThreadChanges call() throws Exception
		{
			DebuggerImpl.this.threadManager.handleStepEvent(this.event);
			// After the step is recorded, all threads are reported as changed.
			return super.call();
		}
	}
	
	/**
	 * State updater called when a breakpoint event was reported by the JDI.
	 * This notifies {@link ThreadManager#handleBreakpoints(ArrayList, ArrayList, HashMap, boolean)}.
	 */
	private class BreakpointUpdater extends ThreadUpdater
	{
		/** The breakpoints that were hit by the corresponding threads */
		private final ArrayList<AbstractBreakpoint> breakpoints;
		/** The corresponding threads for {@link #breakpoints} */
		private final ArrayList<ThreadReference> breakpointThreads;
		/** The mapping from all the corresponding threads to the exceptions they are currently handling */
		private final HashMap<ThreadReference, ObjectReference> exceptions;
		/** True iff the event set suspended all threads */
		private final boolean suspendAll;
		
		/**
		 * @param breakpoints See {@link #breakpoints}
		 * @param breakpointThreads See {@link #breakpointThreads}
		 * @param exceptions See {@link #exceptions}
		 * @param suspendAll See {@link #suspendAll}
		 */
		public BreakpointUpdater(ArrayList<AbstractBreakpoint> breakpoints, ArrayList<ThreadReference> breakpointThreads, HashMap<ThreadReference, ObjectReference> exceptions, boolean suspendAll)
		{
			this.breakpoints = breakpoints; 
			this.breakpointThreads = breakpointThreads;
			this.exceptions = exceptions;
			this.suspendAll = suspendAll;
		}

		@Override
		public ThreadChanges call() throws Exception
		{
			// The lists and map come straight from one event set in run(), with breakpoints and
			// breakpointThreads pairing index by index.
			DebuggerImpl.this.threadManager.handleBreakpoints(this.breakpoints, this.breakpointThreads, this.exceptions, this.suspendAll);
			return super.call();
		}
	}

	/**
	 * Transport service that hands out a connection over an already opened socket.
	 */
	private static class OpenedSocketTransportService extends TransportService
	{
		/**
		 * Every connection handed out wraps this one socket.
		 */
		private final Socket socket;

		public OpenedSocketTransportService(Socket socket)
		{
			this.socket = socket;
		}

		@Override
		public String name()
		{
			return "opened socket";
		}

		@Override
		public String description()
		{
			return "opened socket";
		}

		@Override
		public Capabilities capabilities()
		{
			return new TransportService.Capabilities()
			{
				@Override
				public boolean supportsMultipleConnections()
				{
					// There is one socket, so only one connection can exist; all four capabilities
					// are reported as unsupported.
					return false;
				}

				@Override
				public boolean supportsHandshakeTimeout()
				{
					return false;
				}

				@Override
				public boolean supportsAttachTimeout()
				{
					return false;
				}

				@Override
				public boolean supportsAcceptTimeout()
				{
					return false;
				}
			};
		}

		@Override
		public Connection attach(String address, long attachTimeout, long handshakeTimeout) throws IOException
		{
			// The address and timeouts are ignored; attach always wraps the socket given to the
			// constructor.
			return new SocketConnection(this.socket);
		}

		@Override
		public ListenKey startListening(String address) throws IOException
		{
			// Listening is not possible over an already-open socket, so each listening method
			// throws.
			throw new RuntimeException("Not supported");
		}

		@Override
		public ListenKey startListening() throws IOException
		{
			throw new RuntimeException("Not supported");
		}

		@Override
		public void stopListening(ListenKey listenKey) throws IOException
		{
			throw new RuntimeException("Not supported");
		}

		@Override
		public Connection accept(ListenKey listenKey, long acceptTimeout, long handshakeTimeout) throws IOException
		{
			// Like attach, accept wraps the stored socket and ignores its arguments.
			return new SocketConnection(this.socket);
		}
	}
}
