package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.presentation.BreakpointNameWithType;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * Debug model thread backed by one entry (listIdx) of a ThreadListPacket. Identity is the threadId
 * alone, so equals and hashCode ignore the list, the frames and the state.
 */
public class IThreadImpl extends SapJvmDebugElement implements IThread {

	private static final IStackFrameImpl[] EMPTY_STACK = new IStackFrameImpl[0];
	private static final IBreakpoint[] EMPTY_BREAKPOINTS = new IBreakpoint[0];

	private ThreadListPacket threadsList;
	private int listIdx;
	private final long threadId;

	// Stack of the thread
	private IStackFrameImpl[] frames = EMPTY_STACK;

	// Suspension of the thread
	private boolean wasSuspended;
	private int updateSuspendEvent = -1;
	private int updateResumedEvent = -1;

	// Step request
	boolean stepRequested;
	
	ThreadChange lastChange;
	
	/**
	 * Static and shared by every thread: the type names for which bytecode stepping is switched
	 * on.
	 */
	private static Set<String> steppingStates = new HashSet<String>();
	public static boolean anyTypesForBcStepping() { return !steppingStates.isEmpty(); }
	/**
	 * Drops every registered name that is a suffix of the given type; for "a.b.C" it drops "C",
	 * "b.C" and "a.b.C". Removing through the iterator avoids a ConcurrentModificationException.
	 */
	public static void filterByteCodeStepping(String type) {
		for (Iterator<String> it = steppingStates.iterator(); it.hasNext(); ) {
			String spec = it.next();
			if (type.endsWith(spec)) {
				it.remove();
			}
		}
	}
	
	public static void setSteppingState(String type, boolean isBCIStepping) {
		if (isBCIStepping) {
			steppingStates.add(type);
		} else {
			steppingStates.remove(type);
		}
	}

	/**
	 * The copy gets its own frame objects, owned by the new thread, through copyFrom.
	 */
	public IThreadImpl(IThreadImpl all) {
		super((AbstractSapJvmDebugTarget)all.getDebugTarget());
		this.threadId = all.threadId;
		copyFrom(all);
	}

	/**
	 * Inserts a new thread corresponding to the index in the threads list.
	 * 
	 * @param target
	 *            the backend
	 * @param list
	 *            the arriving threads list
	 * @param idx
	 *            the index in the list
	 */
	public IThreadImpl(AbstractSapJvmDebugTarget target, ThreadListPacket list, int idx) {
		super(target);
		this.listIdx = idx;
		this.threadsList = list;
		this.threadId = list.getThreadId(listIdx);
		this.lastChange = ThreadChange.CREATED;
	}

	/**
	 * Copy all relevant fields from another thread.
	 */
	public synchronized void copyFrom(IThreadImpl all) {
		// Only valid between two views of the same thread.
		assert this.threadId == all.threadId;
		
		this.threadsList = all.threadsList;
		this.listIdx = all.listIdx;
		// Frames are re-created so that each one refers back to this thread rather than to the
		// source. An empty array is shared because it cannot change.
		if (all.frames.length > 0) {
			// Instantiate a new stack with copies of the other thread's stack frames
			this.frames = new IStackFrameImpl[all.frames.length];
			for (int i = 0; i < this.frames.length; ++i) {
				this.frames[i] = new IStackFrameImpl(this, all.frames[i]);
			}
		} else {
			this.frames = all.frames;
		}
		this.wasSuspended = all.wasSuspended;
		this.updateSuspendEvent = all.updateSuspendEvent;
		this.updateResumedEvent = all.updateResumedEvent;
		this.stepRequested = all.stepRequested;
		this.lastChange = all.lastChange;
	}
	
	@Override
	public synchronized String getName() throws DebugException {
		StringBuilder state = new StringBuilder();
		// Suspended wins over stepping in the label.
		if (threadsList.isSuspended(listIdx)) {
			state.append(I18n._ss("Thread state", "Suspended"));
		} else if (threadsList.isStepping(listIdx)) {
			state.append(I18n._ss("Thread state", "Stepping"));
		} else {
			state.append(I18n._ss("Thread state", "Running"));
		}
		
		ThreadListPacket.ActiveBreakpoint[] breakpoints = threadsList.getActiveBreakpoints(listIdx);
		if (breakpoints != null && breakpoints.length > 0) {
			// only the first active breakpoint is shown
			state.append(" (").append(breakpoints[0].getText()).append(")");
		}
		
		// Daemon is checked before system, so a thread that is both is labelled as a daemon.
		if (threadsList.isDaemon(listIdx)) {
			return I18n._s("Daemon Thread [{0}] ({1})", new Object[] {threadsList.getThreadName(listIdx), state});
		}
		
		if (threadsList.isSystem(listIdx)) {
			return I18n._s("System Thread [{0}] ({1})", new Object[] {threadsList.getThreadName(listIdx), state});
		}
		
		return I18n._s("Thread [{0}] ({1})", new Object[] {threadsList.getThreadName(listIdx), state});
	}

	public long getThreadId() {
		return threadId;
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		return !isSuspended();
	}

	public synchronized boolean isSuspended() {
		return threadsList.isSuspended(listIdx);
	}

	public void resume() throws DebugException {
		getSapJvmDebugTarget().resumeThread(getThreadId());
	}

	public void suspend() throws DebugException {
		getSapJvmDebugTarget().suspendThread(getThreadId());
	}

	public boolean canStepInto() {
		return canStep();
	}

	public boolean canStepOver() {
		return canStep();
	}

	public boolean canStepReturn() {
		return canStep();
	}

	protected boolean canStep() {
		return isSuspended();
	}

	public synchronized boolean isStepping() {
		// stepping can be set from the client immediately, but can only be reset by pulling thread/stack changes from the backend
		return stepRequested ? true : threadsList.isStepping(listIdx);
	}
	
	// check if BC-stepping for the current top stack frame was activated by client
	boolean isBCIStepping() {
		// Needs at least one frame and a method name shaped like "a.b.C.m(I)V", which gives
		// "a.b.C.m" and then "a.b.C".
		String typeName = frames[0].getSapJvmFrame().getMethodName();
		typeName = typeName.substring(0, typeName.indexOf('('));
		typeName = typeName.substring(0, typeName.lastIndexOf('.'));
		return steppingStates.contains(typeName);
	}
	
	public void stepInto() throws DebugException {
		// The flag is set under the lock, so isStepping reports true at once. The backend call and
		// the resume event come after the lock is released.
		boolean canStepInto = false;
		synchronized (this) {
			if (canStepInto()) {
				canStepInto = true;
				stepRequested = true;
			}
		}
		if (canStepInto) {
			getSapJvmDebugTarget().stepInto(getThreadId(), isBCIStepping());
			fireResumeEvent(DebugEvent.STEP_INTO);
		}
	}

	public synchronized void stepOver() throws DebugException {
		boolean canStepOver = false;
		synchronized (this) {
			if (canStepOver()) {
				canStepOver = true;
				stepRequested = true;
			}
		}
		if (canStepOver) {
			getSapJvmDebugTarget().stepOver(getThreadId(), isBCIStepping());
			fireResumeEvent(DebugEvent.STEP_OVER);
		}
	}

	public synchronized void stepReturn() throws DebugException {
		boolean canStepReturn = false;
		synchronized (this) {
			if (canStepReturn()) {
				canStepReturn = true;
				stepRequested = true;
			}
		}
		if (canStepReturn) {
			// Step return has no bytecode variant.
			getSapJvmDebugTarget().stepOut(getThreadId());
			fireResumeEvent(DebugEvent.STEP_RETURN);
		}
	}

	public synchronized IStackFrame[] getStackFrames() throws DebugException {
		return frames;
	}

	public synchronized boolean hasStackFrames() throws DebugException {
		// Frames are only reported while the thread is suspended, even if the array still holds
		// some.
		return isSuspended() && frames.length > 0;
	}

	@Override
	public synchronized IStackFrame getTopStackFrame() throws DebugException {
		return hasStackFrames() ? frames[0] : null;
	}

	public int getPriority() throws DebugException {
		return 0;
	}

	public synchronized IBreakpoint[] getBreakpoints() {
		ThreadListPacket.ActiveBreakpoint[] breakpoints = threadsList.getActiveBreakpoints(listIdx);
		if (breakpoints == null || breakpoints.length == 0) {
			return EMPTY_BREAKPOINTS;
		}
		BreakpointNameWithType[] names = new BreakpointNameWithType[breakpoints.length];
		for (int i = 0; i < names.length; ++i) {
			names[i] = new BreakpointNameWithType(breakpoints[i].getName(), breakpoints[i].getType());
		}
		return getSapJvmDebugTarget().getBreakPointController().getBreakpointsForName(names);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IThreadImpl) {
			IThreadImpl other = (IThreadImpl) obj;
			return getThreadId() == other.getThreadId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Folds the 64-bit id into an int, the same way Long.hashCode does.
		result = 31 * result + (int) (getThreadId() ^ (getThreadId() >>> 32));
		return result;
	}

	/**
	 * Informs this thread about a changed thread state.
	 * 
	 * @param newList
	 *            a list describing a new state
	 * @param idx
	 *            the index in the list
	 * @return <code>true</code> if anything about the thread changed (state, stack)
	 */
	public synchronized boolean updateList(ThreadListPacket newList, int idx) {
		assert getThreadId() == newList.getThreadId(idx);
		
		// Changes that can happen:
		boolean wasResumed = false; // Resumed
		boolean wasClientSuspend = false; // Suspended by client (manual suspend)
		boolean wasBreakpointSuspend = false; // Suspended at breakpoint
		boolean wasStepSuspend = false; // Suspended by step end
		boolean hasChanged = false; // Will the model change? (Suspend/resume)
		
		// Pending state is cleared first, so an early return leaves no stale change or event
		// behind.
		lastChange = ThreadChange.NONE;
		updateSuspendEvent = -1;
		updateResumedEvent = -1;

		// State hasn't changed, so do nothing
		if (newList.isSuspended(idx) == threadsList.isSuspended(listIdx)) {
			if (newList.isSuspended(idx)) { // Check if stack has changed
				if (newList.getThreadFrames(idx).length == frames.length) {
					return false;
				} else {
					this.listIdx = idx;
					this.threadsList = newList;
					frames = EMPTY_STACK;
					createStack();
					lastChange = ThreadChange.STACK_CHANGED;
					return true;
				}
			} else {
				return false;	
			}
		}

		// State changed at this point
		
		if (newList.isSuspended(idx)) {
			// Already marked suspended: no new cause and no event.
			if (wasSuspended) {
				// Nothing to do
			} else {
				// Causes are checked in this order: an ended step, but only if the thread was
				// stepping before; then a breakpoint hit; anything else counts as a client
				// suspend.
				if (newList.hasEndedStep(idx) && threadsList.isStepping(listIdx)) {
					wasStepSuspend = true;
				} else if (newList.getActiveBreakpoints(idx) != null && newList.getActiveBreakpoints(idx).length > 0) {
					wasBreakpointSuspend = true;
				} else {
					wasClientSuspend = true;
				}
				wasSuspended = true;
				hasChanged = true;
			}
		} else {
			if (wasSuspended) {
				wasResumed = true;
				hasChanged = true;
			}
			wasSuspended = false;
		}
		
		// Update indices
		this.listIdx = idx;
		this.threadsList = newList;
		
		// Reset stepping
		stepRequested = false;

		// Reset stack (and create if suspended)
		frames = EMPTY_STACK;
		if (wasSuspended) {
			createStack();
		}
		
		// Records the event, which is handed out later by getSuspendOrResumeEvent.
		if (hasChanged) {
			// Set event to be generated later
			if (wasBreakpointSuspend) {
				updateSuspendEvent = DebugEvent.BREAKPOINT;
				lastChange = ThreadChange.BREAKPOINT;
			} else if (wasStepSuspend) {
				updateSuspendEvent = DebugEvent.STEP_END;
				lastChange = ThreadChange.STEP_ENDED;
			} else if (wasClientSuspend) {
				updateSuspendEvent = DebugEvent.CLIENT_REQUEST;
				lastChange = ThreadChange.SUSPENDED_BY_CLIENT;
			} else if (wasResumed) {
				updateResumedEvent = DebugEvent.CLIENT_REQUEST;
				lastChange = ThreadChange.RESUMED_BY_CLIENT;
			}
		}
		
		// Also true when only the running/suspended flag differs and no event was set.
		return true;
	}
	
	public synchronized ThreadChange getLastChange() {
		return lastChange;
	}
	
	/**
	 * Indicates that this thread was suspended by client's suspend request.
	 * 
	 * @return whether client was the reason to suspend this thread
	 */
	public synchronized boolean wasSuspendedByClient() {
		return updateSuspendEvent == DebugEvent.CLIENT_REQUEST;
	}
	
	public synchronized boolean wasSuspendedByNonClient() {
		// -1 means no suspend event is pending.
		return updateSuspendEvent != DebugEvent.CLIENT_REQUEST && updateSuspendEvent != -1;
	}

	public synchronized DebugEvent getSuspendOrResumeEvent() {
		// Each pending event is returned once and then cleared. Suspend is preferred over resume.
		// 2 and 1 are the values of DebugEvent.SUSPEND and DebugEvent.RESUME.
		if (updateSuspendEvent != -1) {
			DebugEvent event = new DebugEvent(this, 2, updateSuspendEvent);
			System.out.println("Created suspend for "+this);
			updateSuspendEvent = -1;
			return event;
		} else if (updateResumedEvent != -1) {
			DebugEvent event = new DebugEvent(this, 1, updateResumedEvent);
			System.out.println("Created resume for "+this);
			updateResumedEvent = -1;
			return event;
		}
		return null;
	}

	public synchronized void setLastChange(ThreadChange change) {
		this.lastChange = change;
	}
	
	/**
	 * This method creates the stack of this thread from the current threads list.
	 */
	public synchronized void createStack() {
		// The caller must clear frames first. A null or empty frame list leaves the stack empty.
		assert frames == EMPTY_STACK;
		ThreadListPacket.Frame[] newFrames = threadsList.getThreadFrames(listIdx);
		if (newFrames == null || newFrames.length == 0) {
			return;
		}
		// Now create new ones
		this.frames = new IStackFrameImpl[newFrames.length];
		for (int i = 0; i < this.frames.length; ++i) {
			// Each frame is given its depth i, with 0 being the top.
			this.frames[i] = new IStackFrameImpl((AbstractSapJvmDebugTarget)getDebugTarget(), this, newFrames[i], i);
		}
	}
	
	public String toString() {
		try {
			// getName can throw, in which case the default Object text is used.
			return this.getName()+" last change: "+lastChange+", "+this.frames.length+" frames, @"+Integer.toHexString(System.identityHashCode(this));
		} catch (DebugException e) {
			return super.toString();
		}
	}
}
