package com.sap.jvm.profiling.impl.thread.compare;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsNotMatchException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The project specific implementation of the ThreadDumps interface.
 *
 */
public class ThreadDumpsImpl implements ThreadDumps {
	

	/**
	 * One row per thread run, each row indexed by dump position; a null slot means the thread is
	 * absent from that dump.
	 */
	private ArrayList<ThreadDumpItem[]> threadDumps;
	private long[] threadDumpTimestamps;
	
	private ThreadDump[] threadDumpsRaw;

	private StackTraceManager stackTraceManager;

	
	/**
	 * Creates the thread compare object from the thread dump results; could throw a ThreadDumpsNotMatchException
	 * if the provided threads can not be compared.
	 * 
	 * @param threadDumpsRaw
	 * @param stackTraceManager 
	 * @throws ThreadDumpsNotMatchException
	 */
	public ThreadDumpsImpl(ThreadDump[] threadDumpsRaw, StackTraceManager stackTraceManager)
	throws ThreadDumpsNotMatchException {
		this.stackTraceManager = stackTraceManager;
		this.threadDumpsRaw = threadDumpsRaw;
		// Fewer than two dumps leave nothing to compare, so they are rejected before
		// threadDumpsRaw[0] is read.
		if (threadDumpsRaw.length < 2) {
			throw new ThreadDumpsNotMatchException("too few thread dumps");
		}
		// The first dump's thread count is only a capacity hint; later dumps may add new runs.
		threadDumps = new ArrayList<ThreadDumpItem[]>(threadDumpsRaw[0].getNumThreads());
		final int numDumps = threadDumpsRaw.length;
		threadDumpTimestamps = new long[numDumps];
		
		for (int i = 0; i < threadDumpsRaw.length; i++) {
			ThreadDump threadDump = threadDumpsRaw[i];
			ThreadDumpItem[] threadDumpItems = threadDump.getThreadDumpItems();
			threadDumpTimestamps[i] = threadDump.getTimeStamp();
			if (i == 0){ // initial call
				// simply add all Threads to the internal list
				for (int j = 0; j < threadDumpItems.length; j++) {
					ThreadDumpItem[] threadRun = new ThreadDumpItem[numDumps];
					threadRun[0] = threadDump.getThreadDumpItems()[j];
					threadDumps.add(threadRun);
				}
			} else { // next calls
				assert i > 0;
				// check if time stamps are sorted
				if(threadDumpTimestamps[i] < threadDumpTimestamps[i-1]){
					throw new ThreadDumpsNotMatchException(threadDump, "timestamps not sorted");
				}
				/* we assume here, that the order of threads in the Array is the same like in the previous element
				 * therefore we have to look up for every entry in list, if the thread is already known
				 */
				for (int j = 0; j < threadDumpItems.length; j++) {
					ThreadDumpItem item = threadDumpItems[j];
					// Passing j as a hint finds the run directly when the thread keeps its
					// position; otherwise a linear scan over all runs follows.
					ThreadDumpItem[] threadRun = getThreadRun(item, j);
					if(threadRun == null){
						threadRun = new ThreadDumpItem[numDumps];
						threadDumps.add(threadRun);
					}
					threadRun[i] = item;
					// No counter of a run may decrease from the previous dump; a null previous
					// slot, for a thread new in this dump, always passes.
					if (!itemIsDominated(threadRun[i-1], threadRun[i])){
						throw new ThreadDumpsNotMatchException(threadRun, "not dominating");
					}
				}
			}

		}
		// A run must be one contiguous stretch of non-null slots: leading and trailing nulls are
		// allowed, but a thread that vanishes and reappears, e.g. [a, null, c], is rejected.
		for (ThreadDumpItem[] threadRun : threadDumps) {
			boolean threadRunStarted = false;
			boolean threadRunFinished = false;
			for (ThreadDumpItem threadDumpItem : threadRun) {
				if(threadDumpItem != null){
					if(threadRunFinished){ // check if completely finished
						throw new ThreadDumpsNotMatchException(threadRun, "incomplete run");
					}
					threadRunStarted = true;
				} else {
					if(threadRunStarted){
						threadRunFinished = true;
					}
				}
			}
		}
	}


	/**
	 * Five counters must each be less than or equal; file bytes written and open counts are not
	 * part of this check.
	 */
	private boolean itemIsDominated(ThreadDumpItem smallItem, ThreadDumpItem bigItem) {
		if(smallItem == null) return true;
		if( smallItem.getCpuTime(false) <= bigItem.getCpuTime(false) &&
				smallItem.getMemoryConsumption(false) <= bigItem.getMemoryConsumption(false) &&
				smallItem.getSocketBytesRead(false) <= bigItem.getSocketBytesRead(false) &&
				smallItem.getFileBytesRead(false) <= bigItem.getFileBytesRead(false) &&
				smallItem.getSocketBytesWritten(false) <= bigItem.getSocketBytesWritten(false)){
			return true;
		}
		return false;
	}


	/**
	 * Identity is the Java, kernel and pthread ids plus the daemon flag; counters play no part.
	 */
	public boolean isSameThreadRun(ThreadDumpItem lhs, ThreadDumpItem rhs){
		if(lhs.getJavaThreadId() == rhs.getJavaThreadId() &&
				lhs.getKernelId() == rhs.getKernelId() &&
				lhs.getPthreadId() == rhs.getPthreadId() &&
				lhs.isDaemon() == rhs.isDaemon()){
			return true;
		}
		return false;
	}


	public int getNumDumps() {
		assert threadDumpTimestamps.length == threadDumpsRaw.length;
		return threadDumpsRaw.length;
	}


	/**
	 * Returns the number of threads in this ThreadDumps structure.
	 * @return the number of Threads.
	 */
	public int getNumThreads() {
		return threadDumps.size();
	}


	/**
	 * 
	 * @param dumpIndex the index of the thread dump
	 * @param threadIndex the index of the thread
	 * @return the thread dump item with the index <i>threadIndex</i> in the <i>dumpIndex</i>th thread dump
	 */
	public ThreadDumpItem getThreadDumpItem(int dumpIndex, int threadIndex) {
		return threadDumps.get(threadIndex)[dumpIndex];
	}


	public ThreadDumpItem[] getThreadRun(int threadIndex) {
		return threadDumps.get(threadIndex);
	}


	private ThreadDumpItem[] getThreadRun(ThreadDumpItem item, int threadRunIndexHint) {
		if (threadRunIndexHint >= 0 && threadRunIndexHint < threadDumps.size()){
			ThreadDumpItem[] hint = threadDumps.get(threadRunIndexHint);
			if (isFromThreadRun(hint, item)){
				return hint;
			}
		}
		for (ThreadDumpItem[] threadRun : threadDumps) {
			if(isFromThreadRun(threadRun, item)){
				return threadRun;
			}
		}
		return null;
	}


	/**
	 * Only the first non-null entry is compared, because every entry of a run shares the same
	 * identity; an all-null row yields false.
	 */
	private boolean isFromThreadRun(ThreadDumpItem[] threadRun, ThreadDumpItem item) {
		for (ThreadDumpItem runItem : threadRun) {
			if (runItem != null)
				return isSameThreadRun(runItem, item);
		}
		return false;
	}


	/**
	 * Yields one entry per thread run, null where the thread is absent from that dump; the thread
	 * count is read on each hasNext call.
	 */
	public Iterable<ThreadDumpItem> getThreadDump(final int dumpIndex) {
		 return new Iterable<ThreadDumpItem>(){
			 public Iterator<ThreadDumpItem> iterator(){return new Iterator<ThreadDumpItem>(){
				int threadIndex = 0;
				public boolean hasNext() {
					return threadIndex < getNumThreads();
				}

				public ThreadDumpItem next() {
					return getThreadDumpItem(dumpIndex, threadIndex++);
				}

				public void remove() { throw new UnsupportedOperationException(); }
				};
			}};
	}


	public long getTimeStamp(int dumpIndex) {
		return threadDumpTimestamps[dumpIndex];
	}


	public ThreadDump[] getThreadDumps() {
		return threadDumpsRaw;
	}



	/**
	 * 
	 * @param stackTraceIndex the object index obtained from the properties stackTraceId field
	 * @return a StackFrames object created from the index in the stackTraceManager
	 */
	public StackFrames getStackFrame(int stackTraceIndex){
		StackFrames stacktrace = stackTraceManager.getStackFramesObject(true);
		stacktrace.fillIn(stackTraceIndex);
		return stacktrace;
	}


	/**
	 * 
	 * @param lhs StackFrames object
	 * @param rhs StackFrames object
	 * @param startFrame the maximum number of frames to compare, starting with the first frame on index 0
	 * @return the number of leading frames that are equal
	 */
	public int getStackPrefix(StackFrames lhs, StackFrames rhs, int startFrame) {
		// Depth is the minimum of both frame counts and startFrame; with 10 and 7 frames and
		// startFrame 5, at most 5 frames are compared, and 5 is returned if all match.
		int commonStackDepth = Math.min(lhs.getNrOfFrames(), startFrame);
		commonStackDepth = Math.min(rhs.getNrOfFrames(), commonStackDepth);
		
		for (int i = 0; i < commonStackDepth; i++) {
			MethodLocation methodLocationLhs = lhs.getMethodLocation(i);
			MethodLocation methodLocationRhs = rhs.getMethodLocation(i);
			if (methodLocationLhs.compareTo(methodLocationRhs) != 0)
				return i;
		}
		return commonStackDepth; // all compared frames are equal
	}


	/**
	 * 
	 * @param threadRun a sequence of ThreadDumpItems from the same thread on the timeline of all ThreadDumps
	 * @return the first Index where a ThreadDumpItem from this thread is recorded
	 */
	public int getThreadRunStartIndex(ThreadDumpItem[] threadRun){
		// Returns -1 only for an all-null row, which the constructor never creates.
		for (int i = 0; i < threadRun.length; i++) {
			if (threadRun[i] != null)
				return i;			
		}
		return -1;
	}


	/**
	 * 
	 * @param threadRun a sequence of ThreadDumpItems from the same thread on the timeline of all ThreadDumps
	 * @return the last Index where a ThreadDumpItem from this thread is recorded
	 */
	public int getThreadRunEndIndex(ThreadDumpItem[] threadRun){
		for (int i = threadRun.length-1; i >= 0; i--) {
			if (threadRun[i] != null)
				return i;			
		}
		return -1;
	}	

}
