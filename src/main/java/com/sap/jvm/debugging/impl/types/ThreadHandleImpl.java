/*
 * Builds a snapshot of one debuggee thread when constructed: its suspension state, name, daemon
 * and system flags, thread group and, for a suspended thread, its monitors and stack frames. Only
 * the frames can be re-read later, through refresh(), which takes the expression evaluation lock
 * for this thread. Suspend, resume and the step methods hand the work to the ThreadManager;
 * resume, stepMinInto, stepInto and stepOut first install a fresh StackTracker on the reference,
 * while the step-over variants may install one built for the current source line. equalsThread
 * compares two snapshots of the same thread.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBreakpoint;
import com.sap.jvm.debugging.impl.DebuggerImpl;
import com.sap.jvm.debugging.impl.ExpressionEvaluationManager;
import com.sap.jvm.debugging.impl.StackTrackerHelper;
import com.sap.jvm.debugging.impl.ThreadManager;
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
 * Implementation of thread handle.
 */
public class ThreadHandleImpl extends ObjectHandleImpl implements ThreadHandle {
	/**
	 * A stack deeper than the sum of both limits (400) is held as its top 200 frames, one omitting
	 * marker frame and its bottom 200 frames.
	 */
	public static final int MAX_TOP_STACK_FRAME_NR = 200;
	public static final int MAX_BOTTOM_STACK_FRAME_NR = 200;
	private static final FrameHandleImpl[] EMPTY_FRAMES = new FrameHandleImpl[0];
	private static final Breakpoint[] EMPTY_BREAKPOINTS = new Breakpoint[0];
	private static final ObjectHandleImpl[] EMPTY_OBJECTS = new ObjectHandleImpl[0];

	/**
	 * Fixed at construction and forced to false when the thread is passed in as running; refresh()
	 * only asserts that it still matches the VM.
	 */
	private final boolean isSuspended;
	private boolean isStepping;
	private final boolean isDaemon;
	private final boolean isSystem;
	private final String name;
	/**
	 * Never null once the constructor returns, because refreshFrames substitutes EMPTY_FRAMES for
	 * a null result.
	 */
	private FrameHandleImpl[] frames;
	private final ThreadReference ref;
	/**
	 * Must not be null: canAccessStack and equalsThread iterate over it.
	 */
	private Breakpoint[] breakpoints;
	private final ThreadManager manager;

	private ObjectReference exception;
	private final ObjectHandleImpl contendedMonitor;
	private final ObjectHandleImpl waitingMonitor;
	private final ObjectHandleImpl[] ownedMonitors;
	private final boolean hasEndedStep;
	private final ThreadGroupHandleImpl group;

	public ThreadHandleImpl(ThreadManager manager, final ThreadReference thread, boolean asRunning,
			ObjectReference exception, boolean stepping, boolean hasEndedStep) {
		super(thread);
		this.manager = manager;
		// With asRunning the thread counts as not suspended, so no frames or monitors are
		// collected for it.
		this.isSuspended = asRunning ? false : thread.isSuspended();
		this.isStepping = stepping;
		this.hasEndedStep = hasEndedStep;
		this.name = thread.name();
		this.ref = thread;
		// Must stay after the assignments above, since refreshFrames reads isSuspended, manager,
		// ref and name.
		refreshFrames();
		this.breakpoints = EMPTY_BREAKPOINTS;
		this.exception = exception;

		ObjectHandleImpl contended = null;
		ObjectHandleImpl waiting = null;
		ObjectHandleImpl[] owned = EMPTY_OBJECTS;
		// A thread that is not suspended keeps null contended and waiting monitors and an empty
		// owned array.
		if (isSuspended) {
			try {
				ObjectReference monitor = thread.currentContendedMonitor();
				if (monitor != null) {
					int status = thread.status();
					// 3: blocked on a monitor, 4: waiting on a monitor
					if (status == 3) {
						contended = new ObjectHandleImpl(monitor);
					} else if (status == 4) {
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
				Tracer tracer = TracerFactory.get(
						thread.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.warn("Thread \"%s\" in incompatible state", e, new Object[]{name});
			}
		}
		contendedMonitor = contended;
		waitingMonitor = waiting;
		ownedMonitors = owned;
		isDaemon = manager.isDaemonThread(thread);
		this.group = new ThreadGroupHandleImpl(ref.threadGroup());
		// Counts as system only when the group has no parent and is named "system".
		isSystem = group.getParent() == null && "system".equals(group.getName());
	}

	public void setBreakpointsHit(Breakpoint[] breakpoints) {
		this.breakpoints = breakpoints;
	}

	@Override
	public boolean isSuspended() {
		return isSuspended;
	}

	@Override
	public boolean isStepping() {
		return isStepping;
	}

	
	public boolean hasEndedStep() {
		return hasEndedStep;
	}

	@Override
	public void setStepping(boolean stepping) {
		this.isStepping = stepping;
	}

	@Override
	public boolean isDaemon() {
		return isDaemon;
	}

	@Override
	public boolean isSystem() {
		return isSystem;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public FrameHandle[] getFrames() {
		return frames;
	}

	public void suspendImpl() {
		ref.suspend();
	}

	/**
	 * Resumes until one suspension is left. For example, a suspend count of 3 gives two resume
	 * calls, while a count of 0 or 1 gives none.
	 */
	public void resumeByVmImpl() {
		while (ref.suspendCount() > 1) {
			ref.resume();
		}
	}

	public void resumeImpl() {
		ref.resume();
	}

	public ThreadReference getReference() {
		return ref;
	}

	public ThreadManager getThreadManager() {
		return manager;
	}

	public ObjectReference getException() {
		return exception;
	}

	public void setException(ObjectReference exception) {
		this.exception = exception;
	}

	@Override
	public void suspend() {
		manager.suspendThread(this);
	}

	@Override
	public void resume() {
		ref.setStackTracker(new StackTracker());
		manager.resumeThread(this);
	}

	@Override
	public Breakpoint[] getBreakpointsHit() {
		return breakpoints;
	}

	@Override
	public void stepMinInto() {
		ref.setStackTracker(new StackTracker());
		manager.stepThread(this, -1, 1);
	}

	@Override
	public void stepInto() {
		ref.setStackTracker(new StackTracker());
		manager.stepThread(this, -2, 1);
	}

	public void stepMinOver() {
		setStackTrackerForStepOver();
		manager.stepThread(this, -1, 2);
	}

	public void stepOver() {
		setStackTrackerForStepOver();
		manager.stepThread(this, -2, 2);
	}

	/**
	 * Applies only to a suspended thread with at least one frame, when the debugger includes
	 * return values and the top method has a TrackingStackCreator; the tracker then covers every
	 * bci on the same line as the top frame's bci. Otherwise the current tracker is left in place.
	 */
	private void setStackTrackerForStepOver() {
		final DebuggerImpl debugger = manager.getDebugger();
		if ((isSuspended) && (debugger.includeReturnValues()) && (frames != null) && (frames.length > 0)) {
			final MethodHandle method = frames[0].getMethodHandle();
			TrackingStackCreator tsc = method.getTrackingStackCreator();
			if (tsc != null) {
				int bci = frames[0].getBci();
				int[] bcis = method.getBcisOnSameLine(bci);
				setStackTracker(StackTrackerHelper.getStackTrackerForBcis(tsc, bcis, false, debugger));
			}
		}
	}

	@Override
	public void stepOut() {
		ref.setStackTracker(new StackTracker());
		manager.stepThread(this, -2, 3);
	}

	@Override
	public void refresh() {
		// Re-reads the frames but not the suspension flag or the monitors.
		assert isSuspended == ref.isSuspended();
		refreshFrames();
	}

	/**
	 * Holds the evaluation lock for this thread id while reading. An
	 * IncompatibleThreadStateException restarts the read, up to 10 attempts in total, after which
	 * the frames become empty.
	 */
	private void refreshFrames() {
		FrameHandleImpl[] tmpFrames = null;
		if (isSuspended) {
			int maxFrames = MAX_TOP_STACK_FRAME_NR + MAX_BOTTOM_STACK_FRAME_NR; 
			ExpressionEvaluationManager expressionManager = manager.getExpressionManager();
			Lock lock = expressionManager.getEvaluationLock(getId());
			expressionManager.lockEvaluationLock(lock); 
			try {
				int iter = 0;
				while (true) {
					iter += 1;
					try {
						int frameCount = ref.frameCount();
						// A stack of up to 400 frames is copied whole.
						if (frameCount <= maxFrames) {
							tmpFrames = new FrameHandleImpl[ref.frameCount()];

							// The returned list is not used; each frame is then read with
							// frame(i).
							ref.frames(); 
							for (int i = 0; i < tmpFrames.length; i++) {
								tmpFrames[i] = new FrameHandleImpl(this, ref.frame(i));
							}
							break;
						} else { 
							// Example with frameCount 1000: the array has 401 slots. Slots 0–199
							// hold frames 0–199. Slot 200 is an OmittingFrameHandleImpl over frame
							// 200 with omitted = 1000 - 200 - 200 = 600. Slots 201–400 map to 800
							// + (i - 201), which is frames 800–999.
							tmpFrames = new FrameHandleImpl[MAX_TOP_STACK_FRAME_NR + MAX_BOTTOM_STACK_FRAME_NR + 1];

							// Fetches 201 frames, the top ones plus the frame used for the marker
							// slot.
							ref.frames(0, MAX_TOP_STACK_FRAME_NR + 1); 
							int actualIndex;
							for (int i = 0; i < tmpFrames.length; i++) {
								if (i < MAX_TOP_STACK_FRAME_NR) {
									actualIndex = i;
								} else if (i == MAX_TOP_STACK_FRAME_NR) {
									int omitted = frameCount - MAX_TOP_STACK_FRAME_NR - MAX_BOTTOM_STACK_FRAME_NR;
									tmpFrames[i] = new OmittingFrameHandleImpl(this, ref.frame(i), omitted);
									// The bottom range is fetched once, at the marker slot, before
									// any bottom slot is read.
									ref.frames(frameCount - MAX_BOTTOM_STACK_FRAME_NR, MAX_BOTTOM_STACK_FRAME_NR); 
									continue;
								} else {
									assert (i > MAX_TOP_STACK_FRAME_NR);
									actualIndex = (frameCount - MAX_BOTTOM_STACK_FRAME_NR) + (i - MAX_TOP_STACK_FRAME_NR - 1);
								}
								tmpFrames[i] = new FrameHandleImpl(this, ref.frame(actualIndex));
							}

							break;
						}
					} catch (IncompatibleThreadStateException e) {
						Tracer tracer = TracerFactory.get(
								ref.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
						// The first nine failures only log a warning and retry; the tenth logs an
						// error and gives up with no frames.
						if (iter >= 10) {
							tracer.error("Aborting refreshing frames of thread \"%s\" after %d iterations", e,
									new Object[]{name, Integer.valueOf(iter)});
							tmpFrames = null;
							break;
						} else {
							tracer.warn("Thread \"%s\" in incompatible state while setting frames (iteration %d)", e,
									new Object[]{name, Integer.valueOf(iter)});
						}
					}
				}
			} finally {
				// Runs on every exit path, so the evaluation lock is released even when reading
				// fails.
				expressionManager.unlockEvaluationLock(lock);
			}
		}
		if (tmpFrames == null) {
			tmpFrames = EMPTY_FRAMES;
		}
		frames = tmpFrames;
	}

	@Override
	public ObjectHandleImpl getContendedMonitor() {
		return contendedMonitor;
	}

	@Override
	public ObjectHandleImpl getWaitingMonitor() {
		return waitingMonitor;
	}

	@Override
	public ObjectHandleImpl[] getOwnedMonitors() {
		// A non-empty array is cloned so callers cannot change the stored monitors; the shared
		// empty array is returned as it is.
		return ownedMonitors.length > 0 ? ownedMonitors.clone() : ownedMonitors;
	}

	@Override
	public boolean canAccessStack() {
		// A thread that ended a step may always inspect its stack; otherwise this needs at least
		// one hit line or method breakpoint.
		if (hasEndedStep) {
			return true; 
		}
		for (Breakpoint bp : breakpoints) {
			if (bp instanceof LineBreakpoint || bp instanceof MethodBreakpoint) {
				return true; 
			}
		}
		return false;
	}

	public void setStackTracker(StackTracker tracker) {
		ref.setStackTracker(tracker);
	}

	public StackTracker getStackTracker(FrameHandle frame) {
		// The identity check (!=) accepts only the very FrameHandleImpl object held as the top
		// frame, not an equal one.
		if (frames.length == 0 || frames[0] != frame) {
			return null; 
		}

		StackTracker result = ref.getStackTracker();
		if (result == null) {
			return null; 
		}

		// The tracker is rejected when its depth differs from the number of frames held or its
		// method id differs from the top frame's method.
		if (result.getStackDepth() != frames.length) {
			return null; 
		}

		if (result.getMethodId() != frames[0].getMethodHandle().getMethodId()) {
			return null; 
		}

		return result;
	}

	/**
	 * True only when both threads hold the same number of frames and each pair matches by
	 * equalsLocation.
	 */
	public boolean equalsLocation(ThreadHandleImpl other) {
		if (frames.length != other.frames.length) {
			return false;
		}
		for (int i = 0; i < frames.length; i++) {
			if (!frames[i].equalsLocation(other.frames[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ThreadGroupHandle getThreadGroup() {
		return group;
	}

	@Override
	public boolean equalsThread(ThreadHandle other) {
		// Requires the same thread by equals; then suspension state, frame locations, owned
		// monitors, the hit breakpoints in order by their toString text, and the contended and
		// waiting monitors (null only equal to null) must all match. Stepping state, name and
		// exception are not compared.
		if (!(other instanceof ThreadHandleImpl) || !equals(other)) {
			return false;
		}
		ThreadHandleImpl thread = (ThreadHandleImpl) other;
		if (isSuspended == thread.isSuspended && equalsLocation(thread)
				&& breakpoints.length == thread.breakpoints.length && Arrays.equals(ownedMonitors, thread.ownedMonitors)) {
			for (int i = 0; i < breakpoints.length; i++) {
				if (!breakpoints[i].toString().equals(thread.breakpoints[i].toString())) {
					return false;
				}
			}
			if ((contendedMonitor == null && thread.contendedMonitor != null)
			|| (contendedMonitor != null && !contendedMonitor.equals(thread.contendedMonitor))) {
				return false;
			}
			if ((waitingMonitor == null && thread.waitingMonitor != null)
			|| (waitingMonitor != null && !waitingMonitor.equals(thread.waitingMonitor))) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		// The thread name followed by its id in parentheses.
		return getName() + " (" + getId() + ")";
	}

}
