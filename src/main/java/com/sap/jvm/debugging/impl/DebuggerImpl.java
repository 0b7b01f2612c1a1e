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
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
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
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.IllegalConnectorArgumentsException;
import com.sap.jvm.jdi.connect.ListeningConnector;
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
import com.sap.jvm.tools.jdi.SocketListeningConnector;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterForSocket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

public class DebuggerImpl implements Debugger, Runnable {
    /**
     * Timeout for each queue.remove call in run(); it bounds how long the event thread takes to
     * notice that disconnect() cleared the running flag, about half a second at most.
     */
    private static final long POLLING_PERIOD_MS = 500;
    private final EventQueue queue;
    private final ThreadManager threadManager;
    private final BreakpointManager breakpointManager;
    private final ExpressionEvaluationManager expressionManager;
    /**
     * Volatile because disconnect() writes it from a caller thread while the event thread reads it
     * on every pass of its loop.
     */
    private volatile boolean running;
    /**
     * These flags and the ignore list are stored only by setReturnValuesAsVariables and read back
     * through the matching query methods.
     */
    private boolean includeReturnValues;
    private boolean ignoreLocalVarStored;
    private boolean ignoreParam;
    private boolean ignoreThis;

    /**
     * Regular expressions of methods whose return values are hidden; shouldShowReturnValue
     * iterates this array directly, so setReturnValuesAsVariables has to have run first.
     */
    private String[] methodsToIgnoreInReturnValues;
    /**
     * Created in the constructor but configured and enabled only on the event thread at the start
     * of run().
     */
    private final ClassPrepareRequest classPrepareRequest;
    private final ThreadNotificationService notificationService;
    private final Tracer tracer;

    /**
     * Event set of the held VM start event while waitForStart is in effect and start() has not
     * run; guarded by this object's monitor, so run() and start() both touch it only while
     * synchronized.
     */
    private EventSet vmStartEvent;
    /**
     * Set once by start(); run() checks it under the same monitor, so a start() call made before
     * the VM start event arrives means that event is not held.
     */
    private boolean started;
    private final boolean waitForStart;

    /**
     * Demo entry point: args[0] is the host and args[1] the port. It attaches, resumes all
     * threads, suspends and resumes a random thread three times, then enables a method-entry
     * breakpoint on String.hashCode and waits until the listener reports a thread that hit it.
     */
    public static void main(String[] args) throws Exception {
        // The one-element array lets the anonymous listener pass the breakpoint thread back to
        // main, and breakpointLock carries the wait/notify handoff between them.
        final Object breakpointLock = new Object();
        final ThreadHandle[] bpThreads = new ThreadHandle[1];
        DebuggerImpl db = DebuggerImpl.create(args[0], Integer.parseInt(args[1]),
            new ThreadStateListener() {
                @Override
                public void threadStateChanged(Debugger debugger,
                    com.sap.jvm.debugging.ThreadChanges changes) {
                    System.out.println("Thread started: ");
                    for (ThreadHandle thread : changes.getStartedThreads()) {
                        System.out.println(thread.getName() + " (" + thread.getId() + ")");
                    }
                    System.out.println("Thread stopped: ");
                    for (ThreadHandle thread : changes.getStoppedThreads()) {
                        System.out.println(thread.getName() + " (" + thread.getId() + ")");
                    }
                    System.out.println("Thread state changed: ");
                    for (ThreadHandle thread : changes.getChangedThreads()) {
                        System.out.println(thread.getName() + " (" + thread.getId() + "): "
                            + (thread.isSuspended() ? " suspended" : "running"));
                        // Any thread that reports breakpoint hits is recorded, so the last such
                        // thread in this change set is the one main resumes.
                        if (thread.getBreakpointsHit().length > 0) {
                            bpThreads[0] = thread;
                            for (Breakpoint breakpoint : thread.getBreakpointsHit()) {
                                System.out.println("Breakpoint hit: " + breakpoint);
                            }
                        }
                        if (thread.isSuspended()) {
                            for (FrameHandle frame : thread.getFrames()) {
                                System.out.println("    " + frame);
                            }
                        }
                    }
                    // Notifies only once a breakpoint thread has been recorded, so plain
                    // start/stop notifications do not wake main.
                    if (bpThreads[0] != null) {
                        synchronized (breakpointLock) {
                            breakpointLock.notify();
                        }
                    }
                }

                @Override
                public void vmDisconnected() {
                    System.out.println("Disconnected");
                }
            }, null, "", false);
        db.resumeAll();
        // Three rounds, each after a random pause of up to one second, exercising suspend and
        // resume on whatever threads are known at that moment.
        for (int i = 0; i < 3; i++) {
            Thread.sleep((int)(Math.random() * 1000));
            ThreadHandle[] threads = db.threadManager.getAllThreads();
            if (threads.length > 0) {
                ThreadHandle thread = threads[(int)(Math.random() * threads.length)];
                thread.suspend();
                thread.resume();
            }
        }
        Breakpoint bp = db.createMethodEntryBreakpoint("java.lang.String.hashCode");
        bp.setEnabled(true);
        synchronized (breakpointLock) {
            // The slot is checked under the lock before each wait, so a notify that came before
            // main reached this point, or a spurious wakeup, does not make main block forever or
            // go on early.
            while (bpThreads[0] == null) {
                breakpointLock.wait();
            }
            bpThreads[0].resume();
        }
        // Because the event thread is a daemon, the process can end once main returns after this
        // pause.
        Thread.sleep((int)(Math.random() * 1000));
    }

    /**
     * The VM is configured (trace context, constant-pool name mapper) before the managers are
     * built, and the event thread is started last, so run() sees every final field already
     * assigned.
     */
    private DebuggerImpl(VirtualMachine vm, ThreadStateListener threadListener, Object context,
        String sessionSuffix, boolean waitForStart) throws IOException {
        vm.setTraceContext(context);
        vm.setConstantPoolMappingCreator(new ConstantPoolMapper());

        // A null suffix becomes empty; the same name goes into the event thread's name and into
        // the notification service.
        String sessionName = sessionSuffix == null ? "" : sessionSuffix;

        this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.core.event.handler");
        this.queue = vm.eventQueue();
        this.waitForStart = waitForStart;
        this.expressionManager = new ExpressionEvaluationManager(context);
        this.breakpointManager = new BreakpointManager(vm, expressionManager, context);
        this.notificationService =
            new ThreadNotificationService(threadListener, this, context, sessionName);
        this.threadManager =
            new ThreadManager(this, notificationService, vm, expressionManager, context);

        // Set before the thread starts so the first loop check in run() passes.
        this.running = true;
        this.classPrepareRequest = vm.eventRequestManager().createClassPrepareRequest();
        Thread eventThread = new Thread(this, "Debugger-JDI-EventHandler" + sessionName);
        // Daemon so a still-running event loop does not keep the host JVM alive.
        eventThread.setDaemon(true);
        eventThread.start();
    }

    /**
     * Event loop: enables class-prepare events, starts notifications unless they wait for start(),
     * then takes one event set at a time and decides whether to resume it, hold it as the start
     * event, or pass collected breakpoints to the notification service. It ends when disconnect()
     * clears running or the VM disconnects.
     */
    @Override
    public void run() {
        // 1: suspend only the event thread
        classPrepareRequest.setSuspendPolicy(1);
        classPrepareRequest.enable();

        // With waitForStart the initial thread snapshot is sent by start() instead, so it is not
        // reported twice.
        if (!waitForStart) {
            notificationService.start(new InitialThreadsUpdater());
        }

        while (running) {
            EventSet eventSet = null;
            try {
                // A timeout returns null rather than blocking, which is what lets the running flag
                // be rechecked.
                eventSet = queue.remove(POLLING_PERIOD_MS);
                if (eventSet == null) {
                    continue; // Enclosing while loop checks the "running" flag
                }
            } catch (InterruptedException ex) {
                // Enclosing while loop checks the "running" flag
                continue;
            } catch (VMDisconnectedException ex) {
                // VM has been shut down
                tracer.tr("Debugger VM has been disconnected. Exiting, bye!");
                // The VM is already gone here, so the method stops notifications and returns
                // without calling dispose.
                notificationService.stop();
                return;
            }

            // Fresh collections for every event set, because a BreakpointUpdater keeps references
            // to them after this iteration ends.
            ArrayList<AbstractBreakpoint> breakpoints = new ArrayList<AbstractBreakpoint>();
            ArrayList<ThreadReference> breakpointThreads = new ArrayList<ThreadReference>();
            HashMap<ThreadReference, ObjectReference> exceptions =
                new HashMap<ThreadReference, ObjectReference>();
            // Holding the monitor while handling the whole set keeps the started flag and
            // vmStartEvent consistent with start() running on another thread.
            synchronized (this) {
                EventIterator eit = eventSet.eventIterator();
                // True once any event in the set needs its threads to stay stopped; otherwise the
                // whole set is resumed after the loop.
                boolean keepSuspended = false;
                boolean isStartEvent = false;
                while (eit.hasNext()) {
                    Event event = eit.nextEvent();
                    // Class-prepare traces also show the prepared type's name.
                    String details = "";
                    if (event instanceof ClassPrepareEvent) {
                        details = " (" + ((ClassPrepareEvent)event).referenceType().name() + ")";
                    }
                    tracer.tr("Event: %s%s", event, details);
                    if (event instanceof ThreadStartEvent) {
                        notificationService.add(new ThreadStartUpdater((ThreadStartEvent)event));
                        keepSuspended = true;
                    } else if (event instanceof ThreadDeathEvent) {
                        notificationService.add(new ThreadDeathUpdater((ThreadDeathEvent)event));
                        keepSuspended = true;
                    } else if (event instanceof ClassPrepareEvent) {
                        // Class preparation does not set keepSuspended, so a set holding only
                        // class-prepare events is resumed at once after the breakpoint manager has
                        // seen it.
                        breakpointManager.handleClassPrepare((ClassPrepareEvent)event);
                    } else if (event instanceof BreakpointEvent) {
                        BreakpointEvent breakpointEvent = (BreakpointEvent)event;
                        // A null result means no breakpoint matches, which leaves keepSuspended
                        // unchanged, so an unmatched event alone lets its set resume. The four
                        // other breakpoint-style branches work the same way.
                        AbstractBreakpoint breakpoint =
                            breakpointManager.getBreakpointFor(breakpointEvent);
                        if (breakpoint != null) {
                            breakpoints.add(breakpoint);
                            breakpointThreads.add(breakpointEvent.thread());
                            keepSuspended = true;
                        }
                    } else if (event instanceof MethodExitEvent) {
                        MethodExitEvent methodExitEvent = (MethodExitEvent)event;
                        AbstractBreakpoint breakpoint =
                            breakpointManager.getBreakpointFor(methodExitEvent);
                        if (breakpoint != null) {
                            breakpoints.add(breakpoint);
                            breakpointThreads.add(methodExitEvent.thread());
                            keepSuspended = true;
                        }
                    } else if (event instanceof MethodEntryEvent) {
                        MethodEntryEvent methodEntryEvent = (MethodEntryEvent)event;
                        AbstractBreakpoint breakpoint =
                            breakpointManager.getBreakpointFor(methodEntryEvent);
                        if (breakpoint != null) {
                            breakpoints.add(breakpoint);
                            breakpointThreads.add(methodEntryEvent.thread());
                            keepSuspended = true;
                        }
                    } else if (event instanceof ExceptionEvent) {
                        ExceptionEvent exceptionEvent = (ExceptionEvent)event;
                        AbstractBreakpoint breakpoint =
                            breakpointManager.getBreakpointFor(exceptionEvent);
                        if (breakpoint != null) {
                            breakpoints.add(breakpoint);
                            breakpointThreads.add(exceptionEvent.thread());
                            // Keyed by thread; if one set had two exception hits on the same
                            // thread, only the later exception object would remain.
                            exceptions.put(exceptionEvent.thread(), exceptionEvent.exception());
                            keepSuspended = true;
                        }
                    } else if (event instanceof WatchpointEvent) {
                        WatchpointEvent watchpointEvent = (WatchpointEvent)event;
                        AbstractBreakpoint breakpoint =
                            breakpointManager.getBreakpointFor(watchpointEvent);
                        if (breakpoint != null) {
                            breakpoints.add(breakpoint);
                            breakpointThreads.add(watchpointEvent.thread());
                            keepSuspended = true;
                        }

                    } else if (event instanceof StepEvent) {
                        notificationService.add(new ThreadStepUpdater((StepEvent)event));
                        keepSuspended = true;
                    } else if (event instanceof VMStartEvent && waitForStart && !started) {
                        isStartEvent = true;
                        keepSuspended = true;
                    }

                }
                // Example: a set with one unmatched BreakpointEvent is resumed; a VM start set
                // under waitForStart is stored; a set with a ThreadStartEvent alone stays
                // suspended, and this method does not resume it, because its updater was already
                // queued above.
                if (!keepSuspended) {
                    eventSet.resume();
                } else if (isStartEvent) {
                    // At most one start event set is ever held, since started becomes true as soon
                    // as start() runs.
                    assert vmStartEvent == null;
                    vmStartEvent = eventSet;
                } else if (!breakpoints.isEmpty()) {
                    // suspend policy 2: all threads are suspended
                    notificationService.add(new BreakpointUpdater(breakpoints, breakpointThreads,
                        exceptions, eventSet.suspendPolicy() == 2));
                }
            }
        }
        // Reached only after disconnect() cleared running; here the event thread, not the caller,
        // disposes of the VM.
        tracer.tr("Disconnecting debugger from VM. Exiting, bye!");
        notificationService.stop();
        queue.virtualMachine().dispose();
    }

    @Override
    public void disconnect() {
        // Returns at once; the event thread sees the flag within one polling period and then stops
        // notifications and disposes of the VM.
        running = false;
    }

    @Override
    public MethodEntryBreakpoint createMethodEntryBreakpoint(String method) {
        // Each factory returns a new breakpoint bound to the shared BreakpointManager and does not
        // enable it; main, for example, calls setEnabled(true) itself.
        return new MethodEntryBreakpointImpl(breakpointManager, method);
    }

    @Override
    public MethodExitBreakpoint createMethodExitBreakpoint(String method) {
        return new MethodExitBreakpointImpl(breakpointManager, method);
    }

    @Override
    public MethodLineBreakpoint createMethodLineBreakpoint(String method, int lineNr,
        boolean isRelative) {
        return new MethodLineBreakpointImpl(breakpointManager, method, lineNr, isRelative);
    }

    @Override
    public MethodBciBreakpoint createMethodBciBreakpoint(String method, int bci) {
        return new MethodBciBreakpointImpl(breakpointManager, method, bci);
    }

    @Override
    public ExceptionBreakpoint createExceptionBreakpoint(String exception, boolean isCaught,
        boolean isUncaught, boolean subtypes) {
        return new ExceptionBreakpointImpl(breakpointManager, exception, isCaught, isUncaught,
            subtypes);
    }

    @Override
    public WatchPoint createWatchPoint(String className, String fieldName, boolean isAccess,
        boolean isModification) {
        return new WatchPointImpl(breakpointManager, className, fieldName, isAccess,
            isModification);
    }

    @Override
    public LineBreakpoint createLineBreakpoint(String file, int lineNr, String className) {
        return new LineBreakpointImpl(breakpointManager, file, lineNr, className);
    }

    @Override
    public TypeLineBreakpoint createTypeLineBreakpoint(int lineNr, String className) {
        return new TypeLineBreakpointImpl(breakpointManager, lineNr, className);
    }

    @Override
    public void setSkipAllBreakpoints(boolean skipAllBreakpoints) {
        breakpointManager.setSkipAllBreakpoints(skipAllBreakpoints);
    }

    @Override
    public void start() {
        // Only the first call has an effect: it sends the deferred initial thread snapshot when
        // waitForStart is set, marks the debugger started and resumes the held start event set if
        // one has arrived.
        synchronized (this) {
            if (!started) {
                if (waitForStart) {
                    notificationService.start(new InitialThreadsUpdater());
                }
                started = true;
                if (vmStartEvent != null) {
                    vmStartEvent.resume();
                }
                vmStartEvent = null;
            }
        }
    }

    @Override
    public void resumeAll() {
        threadManager.resumeAll();
    }

    @Override
    public void suspendAll() {
        threadManager.suspendAll();
    }

    @Override
    public void exitVm(int exitCode) {
        queue.virtualMachine().exit(exitCode);
    }

    /**
     * Returns null on success, otherwise the error class name plus its message when there is one,
     * e.g. "java.lang.VerifyError: msg"; the message is built the same way in every catch branch.
     */
    @Override
    public String redefineClasses(Map<String, byte[]> classBytes) {
        VirtualMachine vm = queue.virtualMachine();
        Map<ReferenceType, byte[]> classToBytes = new HashMap<ReferenceType, byte[]>();
        for (Map.Entry<String, byte[]> entry : classBytes.entrySet()) {
            tracer.tr("Redefining class %s", entry.getKey());
            // One name can match several loaded types, for instance from different class loaders;
            // every prepared one gets the same new bytes.
            List<ReferenceType> classesByName = vm.classesByName(entry.getKey());
            for (ReferenceType clazz : classesByName) {
                if (!clazz.isPrepared()) {
                    continue; // Not prepared yet, nothing to redefine
                }
                classToBytes.put(clazz, entry.getValue());
            }
        }
        String message = null;
        try {
            vm.redefineClasses(classToBytes);
        } catch (UnsupportedOperationException e) {
            message =
                e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        } catch (NoClassDefFoundError e) {
            message =
                e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        } catch (VerifyError e) {
            message =
                e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        } catch (ClassFormatError e) {
            message =
                e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        } catch (ClassCircularityError e) {
            message =
                e.getClass().getName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
        }

        // Every class included in the attempt is handed to the breakpoint manager again, whether
        // or not the redefinition succeeded.
        for (ReferenceType clazz : classToBytes.keySet()) {
            breakpointManager.handleNewClass(clazz);
        }

        if (message == null) {
            // If the redefinition was successful, check whether obsolete methods are on the
            // stack of suspended threads and pop them
            for (ThreadHandle thread : threadManager.getAllThreads()) {
                if (thread.isSuspended()) {
                    // The class redefinition lock is taken before the evaluation lock and released
                    // after it in the finally below, so this block keeps one fixed lock order.
                    Lock classRedefinitionLock =
                        expressionManager.getClassRedefinitionLock(thread.getId());
                    Lock evaluationLock = expressionManager.getEvaluationLock(thread.getId());
                    expressionManager.lockEvaluationLock(classRedefinitionLock);
                    try {
                        expressionManager.lockEvaluationLock(evaluationLock);
                        thread.refresh();
                        FrameHandle[] frames = thread.getFrames();
                        // Walk from the bottom of the stack upwards, skipping the outermost frame
                        for (int i = frames.length - 2; i >= 0; i--) {
                            StackFrame f = ((FrameHandleImpl)frames[i]).getFrame();
                            Method method = f.location().method();
                            if (method.isObsolete()) {
                                tracer.tr("Found obsolete method in thread '%s': %s",
                                    thread.getName(), method);
                                ThreadHandleImpl t = (ThreadHandleImpl)thread;
                                try {
                                    // After the pop the thread is refreshed and the evaluation
                                    // lock is released and nulled before stepInto, so the finally
                                    // block does not release it a second time.
                                    t.getReference().popFrames(f);
                                    thread.refresh();
                                    try {
                                        expressionManager.unlockEvaluationLock(evaluationLock);
                                        evaluationLock = null;
                                    } finally {
                                        evaluationLock = null;
                                    }
                                    thread.stepInto();
                                } catch (IncompatibleThreadStateException e) {
                                    tracer.warn(
                                        "Impossible exception while popping frames from thread \"%s\"",
                                        e, thread.getName());
                                }
                                // At most one pop per thread; the remaining frames were removed
                                // along with it.
                                break; // Next thread
                            }
                        }
                    } finally {
                        try {
                            if (evaluationLock != null) {
                                expressionManager.unlockEvaluationLock(evaluationLock);
                            }
                        } finally {
                            expressionManager.unlockEvaluationLock(classRedefinitionLock);
                        }
                    }
                }
            }
        }
        return message;
    }

    @Override
    public AnnotatedPrintStream getDisassembly(ClassHandle clazz) {
        // The handle is cast to ClassHandleImpl, so only handles created by this implementation
        // are accepted.
        return getDisassembly(((ClassHandleImpl)clazz).getReferenceType());
    }

    @Override
    public AnnotatedPrintStream getDisassembly(String className, long classObjectId) {
        return getDisassembly(getClassByName(className, classObjectId));
    }

    @Override
    public AnnotatedPrintStream getDecompiledCode(ClassHandle clazz) {
        return getDecompiledCode(((ClassHandleImpl)clazz).getReferenceType());
    }

    @Override
    public AnnotatedPrintStream getDecompiledCode(String className, long classObjectId) {
        return getDecompiledCode(getClassByName(className, classObjectId));
    }

    @Override
    public void setReturnValuesAsVariables(boolean enabled, boolean ignoreLocalVarStored,
        boolean ignoreParam, boolean ignoreThis, String[] methodsToIgnore) {
        this.includeReturnValues = enabled;
        this.ignoreLocalVarStored = ignoreLocalVarStored;
        this.ignoreParam = ignoreParam;
        this.ignoreThis = ignoreThis;
        this.methodsToIgnoreInReturnValues = methodsToIgnore;
    }

    @Override
    public boolean includeReturnValues() {
        return includeReturnValues;
    }

    @Override
    public boolean ignoreReturnValuesStoredInLocalVars() {
        return ignoreLocalVarStored;
    }

    @Override
    public boolean ignoreReturnValuesUsedAsParameter() {
        return ignoreParam;
    }

    @Override
    public boolean ignoreReturnValuesUsedAsReceiver() {
        return ignoreThis;
    }

    @Override
    public boolean shouldShowReturnValue(String method) {
        // String.matches needs the whole name to match: the pattern "get.*" hides "getName" but
        // not "doGet". The first match returns false.
        for (String regexp : methodsToIgnoreInReturnValues) {
            if (method.matches(regexp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves a class by name; a classObjectId of 0 takes the first match, otherwise the type
     * whose class object has that unique ID. It throws IllegalStateException when no class has the
     * name or no match has the ID.
     */
    private ReferenceType getClassByName(String className, long classObjectId) {
        List<ReferenceType> classes = queue.virtualMachine().classesByName(className);
        if (classes.size() == 0) {
            throw new IllegalStateException("Class '" + className + "' not found");
        }
        ReferenceType clazz = null;
        if (classObjectId != 0) {
            for (ReferenceType ref : classes) {
                if (ref.classObject().uniqueID() == classObjectId) {
                    clazz = ref;
                    break;
                }
            }
        } else {
            clazz = classes.get(0);
        }
        if (clazz == null) {
            throw new IllegalStateException("Class '" + className + "' with id " + classObjectId
                + " not found");
        }
        return clazz;
    }

    private AnnotatedPrintStream getDisassembly(ReferenceType clazz) {
        AnnotatedPrintStreamImpl result = new AnnotatedPrintStreamImpl(clazz);
        new Disassembler(clazz).print(result);
        return result;
    }

    private AnnotatedPrintStream getDecompiledCode(ReferenceType clazz) {
        AnnotatedPrintStreamImpl result = new AnnotatedPrintStreamImpl(clazz);
        new Decompiler(clazz).print(result, null);
        return result;
    }

    @Override
    public AnnotatedPrintStream createStream(String className, long classObjectId) {
        // Creates an empty stream keyed by name and ID without looking anything up in the VM.
        return new AnnotatedPrintStreamImpl(className, classObjectId);
    }

    /**
     * Performs the JDWP handshake by hand: it sends the ASCII bytes "JDWP-Handshake" and expects
     * the same 14 bytes back, closing the socket and throwing IOException if they differ, then
     * passes the open socket to the SocketAdapter overload.
     */
    public static DebuggerImpl create(String hostame, int port,
        ThreadStateListener threadListener, Object context, String sessionSuffix,
        boolean waitForStart) throws IOException {
        Socket socket = new Socket(hostame, port);
        byte[] handshake = "JDWP-Handshake".getBytes();
        socket.getOutputStream().write(handshake);
        // 14 is the length of "JDWP-Handshake", so a correct reply fills the buffer exactly.
        byte[] response = new byte[14];
        // Assumes the handshake reply arrives in a single read
        socket.getInputStream().read(response);
        if (!Arrays.equals(handshake, response)) {
            socket.close();
            throw new IOException("Initial handshake failed");
        }
        return create(new SocketAdapterForSocket(socket), threadListener, context, sessionSuffix,
            waitForStart);
    }

    /**
     * Attaches through a generic connector whose transport ignores the address and hands back the
     * already connected socket; a connector argument error is rethrown as IOException with the
     * original as its cause.
     */
    public static DebuggerImpl create(SocketAdapter socket,
        ThreadStateListener threadListener, Object context, String sessionSuffix,
        boolean waitForStart) throws IOException {
        AttachingConnector vmConnector =
            new GenericAttachingConnector(new OpenedSocketTransportService(socket), true);

        try {
            return new DebuggerImpl(vmConnector.attach(vmConnector.defaultArguments()),
                threadListener, context, sessionSuffix, waitForStart);
        } catch (IllegalConnectorArgumentsException e) {
            IOException ioe = new IOException("Connector arguments are wrong");
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Listens for the debuggee to connect. Port 0 lets the connector choose a port, and the chosen
     * address is then logged at warning level rather than trace level. accept blocks until the
     * debuggee connects, and listening stops only after the DebuggerImpl has been built.
     */
    public static DebuggerImpl create(int port,
        ThreadStateListener threadListener, Object context, String sessionSuffix,
        boolean waitForStart) throws IOException {
        ListeningConnector vmConnector = new SocketListeningConnector();

        Map<String, Connector.Argument> arguments = vmConnector.defaultArguments();
        arguments.get("port").setValue(Integer.toString(port));
        try {
            String address = vmConnector.startListening(arguments);
            Tracer tr = TracerFactory.get(context, "com.sap.jvm.debugging.core.event.handler");
            if (port == 0) {
                tr.warn("Listening on %s for connection requests by debuggee.", address);
            } else {
                tr.tr("Listening on %s for connection requests by debuggee.", address);
            }
            VirtualMachine vm = vmConnector.accept(arguments);
            DebuggerImpl result =
                new DebuggerImpl(vm, threadListener, context, sessionSuffix, waitForStart);
            vmConnector.stopListening(arguments);
            return result;
        } catch (IllegalConnectorArgumentsException e) {
            IOException ioe = new IOException("Connector arguments are wrong");
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Reports every thread that ThreadManager finds at VM start as started; queued either from
     * run() or from start().
     */
    private class InitialThreadsUpdater implements Callable<ThreadChanges> {
        @Override
        public ThreadChanges call() throws Exception {
            return ThreadChanges.createForStarted(threadManager.handleVmStart());
        }
    }

    /**
     * Base updater: reports all threads ThreadManager knows as changed. Subclasses do
     * event-specific work first and then either return their own change set or fall back to this
     * one.
     */
    private class ThreadUpdater implements Callable<ThreadChanges> {
        @Override
        public ThreadChanges call() throws Exception {
            return ThreadChanges.createForChanged(threadManager.getAllThreadsInternal());
        }
    }

    /**
     * Registers the new thread with ThreadManager when the notification service calls it, and
     * reports only that thread as started.
     */
    private class ThreadStartUpdater extends ThreadUpdater {
        private final ThreadStartEvent event;

        public ThreadStartUpdater(ThreadStartEvent event) {
            this.event = event;
        }

        @Override
        public ThreadChanges call() throws Exception {
            ThreadHandle handle = threadManager.handleThreadStartEvent(event);
            return ThreadChanges.createForStarted(new ThreadHandle[] {handle});
        }
    }

    /**
     * Lets ThreadManager drop the dying thread and reports only that thread as stopped.
     */
    private class ThreadDeathUpdater extends ThreadUpdater {
        private final ThreadDeathEvent event;

        public ThreadDeathUpdater(ThreadDeathEvent event) {
            this.event = event;
        }

        @Override
        public ThreadChanges call() throws Exception {
            ThreadHandle handle = threadManager.handleThreadDeathEvent(event);
            return ThreadChanges.createForStopped(new ThreadHandle[] {handle});
        }
    }

    /**
     * Passes the step event to ThreadManager, then reports all threads as changed through the base
     * class.
     */
    private class ThreadStepUpdater extends ThreadUpdater {
        private final StepEvent event;

        public ThreadStepUpdater(StepEvent event) {
            this.event = event;
        }

        @Override
        public ThreadChanges call() throws Exception {
            threadManager.handleStepEvent(event);
            return super.call(); // adds all threads
        }
    }

    /**
     * Carries the breakpoints, their threads and any exception objects collected from one event
     * set, in matching order in the first two lists, plus whether the set's suspend policy stopped
     * all threads.
     */
    private class BreakpointUpdater extends ThreadUpdater {
        private final ArrayList<AbstractBreakpoint> breakpoints;
        private final ArrayList<ThreadReference> breakpointThreads;
        private final HashMap<ThreadReference, ObjectReference> exceptions;
        private final boolean suspendAll;

        public BreakpointUpdater(ArrayList<AbstractBreakpoint> breakpoints,
            ArrayList<ThreadReference> breakpointThreads,
            HashMap<ThreadReference, ObjectReference> exceptions, boolean suspendAll) {
            this.breakpoints = breakpoints;
            this.breakpointThreads = breakpointThreads;
            this.exceptions = exceptions;
            this.suspendAll = suspendAll;
        }

        @Override
        public ThreadChanges call() throws Exception {
            threadManager.handleBreakpoints(breakpoints, breakpointThreads, exceptions, suspendAll);
            return super.call(); // adds all threads
        }
    }

    /**
     * Transport over a socket that is already connected: attach and accept ignore address and
     * timeouts and wrap the same socket every time, every capability is reported as unsupported,
     * and all listening calls throw.
     */
    private static class OpenedSocketTransportService extends TransportService {
        private final SocketAdapter socket;

        public OpenedSocketTransportService(SocketAdapter socket) {
            this.socket = socket;
        }

        @Override
        public String name() {
            return "opened socket";
        }

        @Override
        public String description() {
            return "opened socket";
        }

        @Override
        public Capabilities capabilities() {
            return new Capabilities() {
                @Override
                public boolean supportsMultipleConnections() {
                    return false;
                }

                @Override
                public boolean supportsHandshakeTimeout() {
                    return false;
                }

                @Override
                public boolean supportsAttachTimeout() {
                    return false;
                }

                @Override
                public boolean supportsAcceptTimeout() {
                    return false;
                }
            };
        }

        @Override
        public Connection attach(String address, long attachTimeout, long handshakeTimeout)
            throws IOException {
            return new SocketConnection(socket);
        }

        @Override
        public ListenKey startListening(String address) throws IOException {
            throw new RuntimeException("Not supported");
        }

        @Override
        public ListenKey startListening() throws IOException {
            throw new RuntimeException("Not supported");
        }

        @Override
        public void stopListening(ListenKey listenKey) throws IOException {
            throw new RuntimeException("Not supported");
        }

        @Override
        public Connection accept(ListenKey listenKey, long acceptTimeout, long handshakeTimeout)
            throws IOException {
            return new SocketConnection(socket);
        }
    }

    /**
     * Builds a simple-name to full-name map from a raw constant pool, one key per class entry; for
     * "java.util.Map$Entry" the key is "Map$Entry", and a name without a dot maps to itself. A
     * later class with the same simple name overwrites an earlier one, and on IOException the map
     * built so far is returned after a warning trace.
     */
    private class ConstantPoolMapper implements VirtualMachine.ConstantPoolMappingCreator {
        @Override
        public Map<String, String> createNameMapping(byte[] constantPool, int constantPoolEntries) {
            Map<String, String> result = new HashMap<String, String>();
            DataInputStream di = new DataInputStream(new ByteArrayInputStream(constantPool));
            try {
                ConstantPoolEntry[] cp;
                cp = Decompiler.readConstantPool(constantPoolEntries, di);
                for (ConstantPoolEntry entry : cp) {
                    // 7: class entry
                    if (entry != null && entry.getType() == ConstantPoolEntry.CONSTANT_Class) {
                        // Each class entry is resolved against the whole pool before its external
                        // name is read.
                        entry.resolve(cp);
                        String fullName = entry.getExternalClass();
                        int lastDot = fullName.lastIndexOf('.'); // Names may contain $'s
                        if (lastDot < 0) {
                            result.put(fullName, fullName);
                        } else {
                            result.put(fullName.substring(lastDot + 1), fullName);
                        }
                    }
                }
            } catch (IOException e) {
                tracer.warn("Exception while creating class name mapping from constant pool", e);
            }
            return result;
        }
    }

}
