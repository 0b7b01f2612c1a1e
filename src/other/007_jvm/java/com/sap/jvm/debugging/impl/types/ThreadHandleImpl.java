/*
 * Captures a snapshot of one JDI thread when constructed: suspension state, name, stack frames,
 * monitors, thread group and the daemon and system flags. Frames and monitors are read only when
 * the thread counts as suspended. Suspend, resume and step commands are forwarded to the
 * ThreadManager, and most of them first reset the thread reference's StackTracker. refresh()
 * reloads frames while holding the per-thread evaluation lock and retries when the thread reports
 * an incompatible state. equalsThread and equalsLocation compare two snapshots, so callers can
 * tell whether a thread's visible state changed.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBreakpoint;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.debugging.impl.StackTrackerHelper;
import com.sap.jvm.debugging.impl.ThreadManager;
import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Handles the thread mirror objects. This class is only meant to be a cache for
 * a thread. refresh() reloads the frames of a suspended thread.
 */
public class ThreadHandleImpl extends ObjectHandleImpl implements ThreadHandle {

    private static final FrameHandleImpl[] EMPTY_FRAMES = new FrameHandleImpl[0];
    private static final Breakpoint[] EMPTY_BREAKPOINTS = new Breakpoint[0];
    private static final ObjectHandleImpl[] EMPTY_OBJECTS = new ObjectHandleImpl[0];

    private final ThreadReference ref;
    private final String name;
    /**
     * Fixed at construction, since refresh() reloads frames but never this flag, so a handle must
     * be rebuilt to see a new suspension state.
     */
    private final boolean isSuspended;
    private final boolean isDaemon;
    private final boolean isSystem;
    private final ThreadManager manager;
    private final ThreadGroupHandleImpl group;
    /** Is null unless thread is trying to enter a monitor. */
    private final ObjectHandleImpl contendedMonitor;
    /** Is null unless thread is waiting on a monitor. */
    private final ObjectHandleImpl waitingMonitor;
    /** Is empty unless thread owns at least one monitor. */
    private final ObjectHandleImpl[] ownedMonitors;

    private boolean isStepping;
    private final boolean hasEndedStep;
    /**
     * Starts as an empty array and is replaced through setBreakpointsHit, so canAccessStack and
     * equalsThread can loop over it without a null check.
     */
    private Breakpoint[] breakpoints;
    /**
     * Reassigned by every refreshFrames call; it is an empty array when the thread is not
     * suspended or its frames could not be read.
     */
    private FrameHandleImpl[] frames;
    private ObjectReference exception;

    public ThreadHandleImpl(ThreadManager manager, ThreadReference thread, boolean asRunning,
        ObjectReference exception, boolean stepping, boolean hasEndedStep) {
        super(thread);
        this.manager = manager;
        // A thread created as running is treated as not suspended even if JDI reports it
        // suspended, which also skips reading frames and monitors below.
        this.isSuspended = asRunning ? false : thread.isSuspended();
        this.isStepping = stepping;
        this.hasEndedStep = hasEndedStep;
        this.name = thread.name();
        this.ref = thread;
        // Must run after isSuspended and manager are set, since refreshFrames reads both.
        this.refreshFrames();
        this.breakpoints = EMPTY_BREAKPOINTS;
        this.exception = exception;

        // read monitor information (if thread is suspended)
        ObjectHandleImpl contended = null;
        ObjectHandleImpl waiting = null;
        ObjectHandleImpl[] owned = EMPTY_OBJECTS;
        if (this.isSuspended) {
            try {
                ObjectReference monitor = thread.currentContendedMonitor();
                if (monitor != null) {
                    int status = thread.status();
                    // The contended monitor is classified by thread status: MONITOR means the
                    // thread is blocked entering it and WAIT means it waits on it. Under any other
                    // status both stay null.
                    if (status == ThreadReference.THREAD_STATUS_MONITOR) {
                        contended = new ObjectHandleImpl(monitor);
                    } else if (status == ThreadReference.THREAD_STATUS_WAIT) {
                        waiting = new ObjectHandleImpl(monitor);
                    }
                }
                List<ObjectReference> objectMonitors = thread.ownedMonitors();
                if (objectMonitors.size() > 0) {
                    owned = new ObjectHandleImpl[objectMonitors.size()];
                    for (int i = 0; i < owned.length; i++) {
                        owned[i] = new ObjectHandleImpl(objectMonitors.get(i));
                    }
                }
            } catch (IncompatibleThreadStateException e) {
                Tracer tracer =
                    TracerFactory.get(thread.virtualMachine().getTraceContext(),
                        "com.sap.jvm.debugging.core.types");
                tracer.warn("Thread in incompatible state", e);
            }
        }
        contendedMonitor = contended;
        waitingMonitor = waiting;
        ownedMonitors = owned;

        // update daemon/system information
        isDaemon = manager.isDaemonThread(thread);
        this.group = new ThreadGroupHandleImpl(this.ref.threadGroup());
        // A thread counts as system only when its group is a root group named "system"; a child
        // group with that name does not count.
        isSystem = this.group.getParent() == null && "system".equals(this.group.getName());
    }

    public void setBreakpointsHit(Breakpoint[] breakpoints) {
        this.breakpoints = breakpoints;
    }

    public boolean isSuspended() {
        return this.isSuspended;
    }

    public boolean isStepping() {
        return this.isStepping;
    }

    public boolean hasEndedStep() {
        return this.hasEndedStep;
    }

    public void setStepping(boolean stepping) {
        this.isStepping = stepping;
    }

    public boolean isDaemon() {
        return this.isDaemon;
    }

    public boolean isSystem() {
        return this.isSystem;
    }

    public String getName() {
        return this.name;
    }

    public FrameHandle[] getFrames() {
        return this.frames;
    }

    public void suspendImpl() {
        this.ref.suspend();
    }

    /** Resumes the thread until only one suspension is left. */
    public void resumeByVmImpl() {
        // Each resume lowers the suspend count by one, so a count of 3 gives two resumes and
        // leaves the thread suspended once. A count of 0 or 1 leaves it untouched.
        while (this.ref.suspendCount() > 1) {
            this.ref.resume();
        }
    }

    public void resumeImpl() {
        this.ref.resume();
    }

    public ThreadReference getReference() {
        return this.ref;
    }

    public ThreadManager getThreadManager() {
        return this.manager;
    }

    public ObjectReference getException() {
        return this.exception;
    }

    public void setException(ObjectReference exception) {
        this.exception = exception;
    }

    public void suspend() {
        this.manager.suspendThread(this);
    }

    public void resume() {
        // A fresh StackTracker drops any tracking state that stepOver set up before the thread
        // runs again.
        this.ref.setStackTracker(new StackTracker());
        this.manager.resumeThread(this);
    }

    public Breakpoint[] getBreakpointsHit() {
        return this.breakpoints;
    }

    // step size and depth follow the JDI step request values
    public void stepMin() {
        this.ref.setStackTracker(new StackTracker());
        // Following JDI StepRequest values, size -1 is a minimal step and -2 a line step, while
        // depths 1, 2 and 3 step into, over and out.
        this.manager.stepThread(this, -1, 1);
    }

    public void stepInto() {
        this.ref.setStackTracker(new StackTracker());
        this.manager.stepThread(this, -2, 1);
    }

    public void stepOver() {
        // Only a suspended thread with at least one frame gets a tailored tracker. Otherwise, or
        // when the method has no TrackingStackCreator, the current tracker is kept unchanged.
        if (this.isSuspended && this.frames != null && this.frames.length > 0) {
            MethodHandle method = this.frames[0].getMethodHandle();
            TrackingStackCreator tsc = method.getTrackingStackCreator();
            if (tsc != null) {
                int bci = this.frames[0].getBci();
                int[] bcis = method.getBcisOnSameLine(bci);

                for (int i = 0; i < bcis.length; i++) {
                    // Advances each bytecode index on the current line past its instruction to the
                    // index that follows it; for example, a 3-byte instruction at bci 10 gives 13.
                    // The tracker is then built for these following indices.
                    bcis[i] += ByteCode.getSize(bcis[i], tsc.getMethodInfo());
                }
                this.setStackTracker(StackTrackerHelper.getStackTrackerForBcis(tsc, bcis));
            }
        }
        this.manager.stepThread(this, -2, 2);
    }

    public void stepOut() {
        this.ref.setStackTracker(new StackTracker());
        this.manager.stepThread(this, -2, 3);
    }

    public void refresh() {
        // The snapshot's suspension flag must still match the live thread, because refresh only
        // reloads frames.
        assert this.isSuspended == this.ref.isSuspended();
        this.refreshFrames();
    }

    private void refreshFrames() {
        FrameHandleImpl[] tmpFrames = null;
        if (this.isSuspended) {
            ExpressionEvaluationManager expressionManager = this.manager.getExpressionManager();
            // The lock keyed by this thread's id is held while frames are read, so reading frames
            // does not run at the same time as other code holding the same lock.
            Lock lock = expressionManager.getEvaluationLock(this.getId());
            expressionManager.lockEvaluationLock(lock);
            try {
                int iter = 0;
                while (true) {
                    iter++;
                    try {
                        // frameCount and frame(i) can fail if the thread's state changes in
                        // between, and the whole array is then rebuilt on the next pass.
                        tmpFrames = new FrameHandleImpl[this.ref.frameCount()];
                        for (int i = 0; i < tmpFrames.length; i++) {
                            tmpFrames[i] = new FrameHandleImpl(this, this.ref.frame(i));
                        }
                        break;
                    } catch (IncompatibleThreadStateException e) {
                        Tracer tracer =
                            TracerFactory.get(this.ref.virtualMachine().getTraceContext(),
                                "com.sap.jvm.debugging.core.types");
                        // After the tenth failed attempt the frames are given up and left empty;
                        // the first nine failures are only logged as warnings.
                        if (iter >= 10) {
                            tracer.error("Aborting refreshing frames after %d iterations", e,
                                new Object[] {Integer.valueOf(iter)});
                            tmpFrames = null;
                            break;
                        } else {
                            tracer.warn(
                                "Thread in incompatible state while setting frames (iteration %d)",
                                e, new Object[] {Integer.valueOf(iter)});
                        }
                    }
                }
            } finally {
                // Released in finally, so a runtime exception while reading frames cannot leave
                // the lock held.
                expressionManager.unlockEvaluationLock(lock);
            }
        }
        if (tmpFrames == null) {
            // Frames never become null here, so getFrames and equalsLocation can read their length
            // directly.
            tmpFrames = EMPTY_FRAMES;
        }
        this.frames = tmpFrames;
    }

    public ObjectHandleImpl getContendedMonitor() {
        return this.contendedMonitor;
    }

    public ObjectHandleImpl getWaitingMonitor() {
        return this.waitingMonitor;
    }

    public ObjectHandleImpl[] getOwnedMonitors() {
        // A non-empty array is cloned so callers cannot change the stored monitors, while the
        // shared empty array is returned as is.
        return this.ownedMonitors.length > 0 ? this.ownedMonitors.clone() : this.ownedMonitors;
    }

    public boolean canAccessStack() {
        // A thread that has just ended a step can always show its stack. Otherwise at least one
        // hit breakpoint must be a line or method breakpoint, so an empty breakpoint array gives
        // false.
        if (this.hasEndedStep) {
            return true;
        }
        for (Breakpoint bp : this.breakpoints) {
            // A line breakpoint or a method breakpoint grants stack access.
            if ((bp instanceof LineBreakpoint) || (bp instanceof MethodBreakpoint)) {
                return true;
            }
        }
        return false;
    }

    public void setStackTracker(StackTracker tracker) {
        this.ref.setStackTracker(tracker);
    }

    public StackTracker getStackTracker() {
        return this.ref.getStackTracker();
    }

    public boolean equalsLocation(ThreadHandleImpl other) {
        // Frame counts must match first, and then each pair of frames at the same depth must be at
        // the same location, starting from the top frame.
        if (this.frames.length != other.frames.length) {
            return false;
        }
        for (int i = 0; i < this.frames.length; i++) {
            if (!this.frames[i].equalsLocation(other.frames[i])) {
                return false;
            }
        }
        return true;
    }

    public ThreadGroupHandle getThreadGroup() {
        return this.group;
    }

    /**
     * Compares suspension state, frame locations, breakpoints hit and monitors
     * of this and the other thread.
     */
    public boolean equalsThread(ThreadHandle other) {
        // The inherited equals must first match the two handles; the remaining checks compare
        // their snapshots.
        if (!(other instanceof ThreadHandleImpl) || !this.equals(other)) {
            return false;
        }
        ThreadHandleImpl thread = (ThreadHandleImpl) other;
        // Owned monitors are compared with Arrays.equals, so their order matters as well as their
        // content.
        if (this.isSuspended != thread.isSuspended || !this.equalsLocation(thread)
            || this.breakpoints.length != thread.breakpoints.length
            || !Arrays.equals(this.ownedMonitors, thread.ownedMonitors)) {
            return false;
        }
        for (int i = 0; i < this.breakpoints.length; i++) {
            // Breakpoints are compared pairwise in order through their toString text, so the same
            // breakpoints in a different order count as different.
            if (!this.breakpoints[i].toString().equals(thread.breakpoints[i].toString())) {
                return false;
            }
        }

        // Two null monitors match, but a null and a non-null monitor do not; the same rule is
        // applied to the waiting monitor below.
        if ((this.contendedMonitor == null && thread.contendedMonitor != null)
            || (this.contendedMonitor != null && !this.contendedMonitor
                .equals(thread.contendedMonitor))) {
            return false;
        }

        if ((this.waitingMonitor == null && thread.waitingMonitor != null)
            || (this.waitingMonitor != null && !this.waitingMonitor.equals(thread.waitingMonitor))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives, for example, "main (1)" for a thread named main with id 1.
        return this.getName() + " (" + this.getId() + ")";
    }
}
