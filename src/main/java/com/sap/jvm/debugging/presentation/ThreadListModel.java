package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadGroupHandle;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the debuggee's threads by id, the current selection (thread id, frame index, bytecode
 * index) and the threads added, changed or removed by the last update. Running threads of the
 * top-level "system" group are left out of the deltas and getAll unless showRunningSystemThreads
 * is set.
 */
public final class ThreadListModel implements ThreadRegistry {

	private static final ThreadHandle[] EMPTY_THREADS = new ThreadHandle[0];

	public interface ThreadSelectionChangeListener {
		void selectionChanged(long id, int index, FrameHandle frame);
	}

	public ThreadListModel() {
		newThreads = new ArrayList<ThreadHandle>();
		changedThreads = new ArrayList<ThreadHandle>();
		removedThreads = new ArrayList<ThreadHandle>();
	}

	public void update(ThreadChanges change) {
		// The selection is snapshotted so that listeners are only notified when one of the three
		// values really differs.
		long oldSelectedThreadId = selectedThreadId;
		int oldSelectedFrameIndex = selectedFrameIndex;
		int oldSelectedByteCodeIndex = selectedByteCodeIndex;

		// we have to create a copy, since we will overwrite the thread model 
		// with the new values below 
		Map<Long, ThreadHandle> oldThreads = new HashMap<Long, ThreadHandle>(threads);
		
		// let's clear our delta sets 
		newThreads.clear();
		changedThreads.clear();
		removedThreads.clear();
		
		for (ThreadHandle t : change.getStartedThreads()) {
			// A start for an id already known is ignored.
			if (false == threads.containsKey(t.getId())) {
				// ignore running system threads, if we don't want to see them
				if (t.isSuspended() || false == isSystemThread(t) || showRunningSystemThreads) { 
					newThreads.add(t);
				}
				// The thread is stored even when it is hidden from the caller, so that later stop
				// and change events still find it.
				threads.put(t.getId(), t);
			} 
		}
		for (ThreadHandle t : change.getStoppedThreads()) {
			assert threads.containsKey(t.getId());
			// ignore running system threads, if we don't want to see them
			if (t.isSuspended() || false == isSystemThread(t) || showRunningSystemThreads) {
				removedThreads.add(t);
			}
			// Removed from the model whether or not it was reported.
			threads.remove(t.getId());
		}
		for (ThreadHandle t : change.getChangedThreads()) {
			ThreadHandle oldHandle = threads.get(t.getId());
			threads.put(t.getId(), t);
			if (null == oldHandle) {
				// A change for an unknown id trips this when assertions are enabled; otherwise the
				// thread is treated as started.
				assert false;
				// assume these threads were started 
				if (t.isSuspended() || false == isSystemThread(t) || showRunningSystemThreads) {
					// ignore running system threads, if we don't want to see them
					newThreads.add(t);
				}
			} else {
				// compare old and new state to have a differenced changed set
				// a hidden system thread is new for the caller when it stops, and
				// removed when it runs again
				if (false == t.equalsThread(oldHandle)) {
					if (false == isSystemThread(t) || showRunningSystemThreads
							|| (t.isSuspended() && oldHandle.isSuspended())) {
						changedThreads.add(t);
					} else if (t.isSuspended()) {
						newThreads.add(t);
					} else if (oldHandle.isSuspended()) {
						removedThreads.add(t);
					}
				}
			}
		}

		// check if there is a suspended thread with frames
		ThreadHandle selectedThread = threads.get(selectedThreadId);
		// A thread is auto-selected only when the current selection is gone or has no frames. It
		// is the first changed thread that is suspended with frames and was not already suspended
		// at the same top frame (compared by toString), so a thread that did not move does not
		// take the focus.
		if (null == selectedThread 
				|| selectedThread.getFrames().length == 0) {
			for (ThreadHandle thr : changedThreads) {
				if (thr.isSuspended() && thr.getFrames().length > 0) {
					ThreadHandle oldHandle = oldThreads.get(thr.getId());
					if (oldHandle != null
							&& oldHandle.isSuspended()) {
						FrameHandle[] oldFrames = oldHandle.getFrames();
						if (oldFrames.length > 0
								&& oldFrames[0].toString().equals(thr.getFrames()[0].toString())) {
							continue;
						}
					}
					selectedThread = thr;
					selectedThreadId = thr.getId();
					selectedFrameIndex = 0;
					// A negative bci is shown as 0.
					selectedByteCodeIndex = Math.max(0, thr.getFrames()[0].getBci());
					break;
				}
			}
		}

		// validate selections 
		if (null == selectedThread) {
			// 0 means no thread; -1 means no frame or bytecode index.
			selectedThreadId = 0;
			selectedFrameIndex = -1;
			selectedByteCodeIndex = -1;
		} else if (selectedThread.getFrames().length <= selectedFrameIndex) {
			// the thread has run, and no longer has the same number of frames
			selectedFrameIndex = -1;
			if (selectedThread.getFrames().length > 0) {
				selectedByteCodeIndex = Math.max(0, selectedThread.getFrames()[0].getBci());
			} else {
				selectedByteCodeIndex = -1;
			}
		} 
		// The selected thread had no frames before, i.e. it has just stopped, so its top frame is
		// selected.
		if (null != selectedThread && selectedFrameIndex < 0) {
			ThreadHandle oldHandle = oldThreads.get(selectedThreadId);
			if (oldHandle != null 
					&& oldHandle.getFrames().length == 0) {
				selectedFrameIndex = 0;
			}
		}
		
		// check if we have to fire an event 
		if (selectedThreadId != oldSelectedThreadId
				|| selectedFrameIndex != oldSelectedFrameIndex 
				|| selectedByteCodeIndex != oldSelectedByteCodeIndex) {
			fireSelectionChanged();
		}
	}

	/**
	 * Replaces the model with a full snapshot. The deltas are computed against the previous state,
	 * and the model is rebuilt in the order of t.
	 */
	private void update(ThreadHandle[] t) {
		long oldSelectedThreadId = selectedThreadId;
		int oldSelectedFrameIndex = selectedFrameIndex;
		int oldSelectedByteCodeIndex = selectedByteCodeIndex;

		// we have to create a copy, since we will overwrite the thread model 
		// with the new values below 
		Map<Long, ThreadHandle> oldThreads = new HashMap<Long, ThreadHandle>(threads);
		// Matched entries are removed from this copy, so whatever is left has disappeared from the
		// debuggee.
		Map<Long, ThreadHandle> tmpOldThreads = new HashMap<Long, ThreadHandle>(threads);
		threads.clear();

		// let's clear our delta sets 
		newThreads.clear();
		changedThreads.clear();
		removedThreads.clear();

		for (int i = 0; i < t.length; i++) {
			threads.put(t[i].getId(), t[i]);
			ThreadHandle oldHandle = tmpOldThreads.remove(t[i].getId());
			if (null == oldHandle) {
				// thread was not in the old list, it's totally new
				// ignore running system threads, unless we want to see them
				if (t[i].isSuspended() || false == isSystemThread(t[i]) || showRunningSystemThreads) {
					// if it's not a system thread, or we don't care if it's running
					// or not, this thread is new for the caller 
					newThreads.add(t[i]);
				}
			} else {
				// compare old and new state to have a differenced changed set
				if (false == t[i].equalsThread(oldHandle)) {
					// A hidden system thread that stops becomes visible and is reported as added;
					// one that starts running again is reported as removed.
					if (isSystemThread(t[i]) && false == showRunningSystemThreads) {
						if (t[i].isSuspended()) {
							// a system thread that is suspended now is new for the
							// caller (everything running is ignored)
							newThreads.add(t[i]);
						} else {
							// it's not suspended and not new, so it must
							// just have started to run, and should be considered
							// as removed here 
							removedThreads.add(t[i]);
						}
					} else {
						// it's either not a system thread, or we know what we
						// are doing 
						changedThreads.add(t[i]);
					}
				}
			}
		}
		// all threads that were not found on the new list must have gone away
		removedThreads.addAll(tmpOldThreads.values());
		
		// check if there is a suspended thread with frames
		ThreadHandle selectedThread = threads.get(selectedThreadId);
		if (null == selectedThread 
				|| selectedThread.getFrames().length == 0) {
			// Unlike the delta variant, this scans every thread in the snapshot, not only the
			// changed ones.
			for (ThreadHandle thr : t) {
				if (thr.isSuspended() && thr.getFrames().length > 0) {
					ThreadHandle oldHandle = oldThreads.get(thr.getId());
					if (oldHandle != null
							&& oldHandle.isSuspended()) {
						FrameHandle[] oldFrames = oldHandle.getFrames();
						if (oldFrames.length > 0
								&& oldFrames[0].toString().equals(thr.getFrames()[0].toString())) {
							continue;
						}
					}
					selectedThread = thr;
					selectedThreadId = thr.getId();
					selectedFrameIndex = 0;
					selectedByteCodeIndex = Math.max(0, thr.getFrames()[0].getBci());
					break;
				}
			}
		}

		// validate selections 
		if (null == selectedThread) {
			selectedThreadId = 0;
			selectedFrameIndex = -1;
			selectedByteCodeIndex = -1;
		} else if (selectedThread.getFrames().length <= selectedFrameIndex) {
			// the thread has run, and no longer has the same number of frames
			selectedFrameIndex = -1;
			if (selectedThread.getFrames().length > 0) {
				selectedByteCodeIndex = Math.max(0, selectedThread.getFrames()[0].getBci());
			} else {
				selectedByteCodeIndex = -1;
			}
		} 
		if (null != selectedThread && selectedFrameIndex < 0) {
			ThreadHandle oldHandle = oldThreads.get(selectedThreadId);
			if (oldHandle != null 
					&& oldHandle.getFrames().length == 0) {
				selectedFrameIndex = 0;
			}
		}
		
		// check if we have to fire an event 
		if (selectedThreadId != oldSelectedThreadId
				|| selectedFrameIndex != oldSelectedFrameIndex 
				|| selectedByteCodeIndex != oldSelectedByteCodeIndex) {
			fireSelectionChanged();
		}
	}

	public ThreadHandle[] getAll() {
		return getFilteredThreads(threads.values());
	}

	private ThreadHandle[] getFilteredThreads(Collection<ThreadHandle> thr) {
		if (showRunningSystemThreads) {
			// shortcut - we don't have to filter
			return thr.toArray(new ThreadHandle[thr.size()]);
		}
		// filter out running system threads
		List<ThreadHandle> result = new ArrayList<ThreadHandle>(thr.size());
		for (ThreadHandle handle : thr) {
			if (handle.isSuspended() || false == isSystemThread(handle)) {
				result.add(handle);
			}
		}
		return result.toArray(new ThreadHandle[result.size()]);
	}
	
	/**
	 * A system thread is one in the top-level group named "system". getThreadGroup must not return
	 * null.
	 */
	private boolean isSystemThread(ThreadHandle handle) {
		ThreadGroupHandle group = handle.getThreadGroup();
		if (group.getParent() == null 
				&& "system".equals(group.getName())) {
			// don't show threads from system thread group by default 
			return true;
		} 
		return false;
	}

	public ThreadHandle get(long id) {
		return threads.get(id);
	}

	public long getSelectedThread() {
		return selectedThreadId;
	}

	public int getSelectedFrame() {
		return selectedFrameIndex;
	}

	/**
	 * Always fires, even when nothing changed. An unknown id clears the selection. A negative
	 * frameIndex takes the bytecode index from the top frame, and this bci is not clamped to 0.
	 */
	public void select(long threadId, int frameIndex) {
		selectedThreadId = threadId;
		selectedFrameIndex = frameIndex;
		ThreadHandle selectedThread = threads.get(selectedThreadId);
		if (null == selectedThread) {
			selectedThreadId = 0;
			selectedFrameIndex = -1;
			selectedByteCodeIndex = -1;
		} else {
			int index = selectedFrameIndex;
			if (index < 0) {
				index = 0;
			}
			FrameHandle[] frames = selectedThread.getFrames();
			selectedByteCodeIndex = frames.length > index ? frames[index].getBci() : -1;
		}
		fireSelectionChanged();
	}

	public void addSelectionListener(ThreadSelectionChangeListener l) {
		listeners.add(l);
	}

	public void removeSelectionListener(ThreadSelectionChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners get the stored frame index, which may be -1, together with the frame actually
	 * meant: the top frame for -1, or null when there is no thread or the index is out of range.
	 */
	private void fireSelectionChanged() {
		ThreadHandle selectedThread = threads.get(selectedThreadId);
		FrameHandle frame;
		if (null == selectedThread) {
			frame = null;
		} else {
			int frameIndex = selectedFrameIndex;
			if (frameIndex < 0) {
				frameIndex = 0;
			}
			FrameHandle[] frames = selectedThread.getFrames();
			frame = frames.length > frameIndex ? frames[frameIndex] : null;
		
		}
		// HashSet order, so notification order is unspecified, and adding a listener twice has no
		// effect.
		for (ThreadSelectionChangeListener l : listeners) {
			l.selectionChanged(selectedThreadId, selectedFrameIndex, frame);
		}
	}
	
	public void setShowRunningSystemThreads(boolean showRunningSystemThreads) {
		this.showRunningSystemThreads = showRunningSystemThreads;
	}
	
	public boolean showRunningSystemThreads() {
		return showRunningSystemThreads;
	}
	
	public void setSendOnlyDeltas(boolean sendOnlyDeltas) {
		this.sendOnlyDeltas = sendOnlyDeltas;
	}
	
	public boolean sendOnlyDeltas() {
		return sendOnlyDeltas;
	}
	
	/**
	 * Empty results share one zero-length array; otherwise a new array is returned each time.
	 */
	public ThreadHandle[] getAddedThreads() {
		if (newThreads.isEmpty()) {
			return EMPTY_THREADS;
		}
		return newThreads.toArray(new ThreadHandle[newThreads.size()]);
	}
	
	public ThreadHandle[] getChangedThreads() {
		if (changedThreads.isEmpty()) {
			return EMPTY_THREADS;
		}
		return changedThreads.toArray(new ThreadHandle[changedThreads.size()]);
	}
	
	public ThreadHandle[] getRemovedThreads() {
		if (removedThreads.isEmpty()) {
			return EMPTY_THREADS;
		}
		return removedThreads.toArray(new ThreadHandle[removedThreads.size()]);
	}
	
	public void clearDelta() {
		newThreads.clear();
		changedThreads.clear();
		removedThreads.clear();
	}
	
	/**
	 * Insertion order is kept, so getAll lists threads in the order they were first seen; put on
	 * an existing id keeps its position.
	 */
	private final Map<Long, ThreadHandle> threads = new LinkedHashMap<Long, ThreadHandle>();

	private long selectedThreadId = 0L;

	private int selectedFrameIndex = -1;

	private int selectedByteCodeIndex = -1;

	private final Set<ThreadSelectionChangeListener> listeners = new HashSet<ThreadSelectionChangeListener>();
	
	private boolean showRunningSystemThreads = false;

	private boolean sendOnlyDeltas = false;
	
	// new, updated and removed threads
	private final List<ThreadHandle> newThreads;
	private final List<ThreadHandle> changedThreads;
	private final List<ThreadHandle> removedThreads;
}
