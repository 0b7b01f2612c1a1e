/*
 * Finds stretches of a thread's dumps where it stays in a running or socket state without
 * progress, and reports each as a suspicion hint. generateHints walks every thread run and detects
 * these stretches. handleInactiveRun turns each one into a hint, unless the last item's stack
 * holds a method from a fixed set. The hint's importance comes from the elapsed time between the
 * stretch's first and last dump. The hint keeps only indexes and the start item's data, and
 * toString looks the start item up again through the summary.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintInactiveThread;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.thread.ThreadStatus;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ThreadDumpHintInactiveThreadImpl extends ThreadDumpHintImpl implements ThreadDumpHintInactiveThread {

	/**
	 * Index of the thread run the hint refers to; used with dumpStartIndex to fetch the start item
	 * again in toString.
	 */
	private final int threadRunIndex;
	private final int dumpStartIndex;
	private final int dumpEndIndex;
	/**
	 * Stack trace index and socket info come from the run's start item, not its end item.
	 */
	private final int stackIndex;
	private final SocketObject socketInfo;
	private final boolean isProcessingNetworkIO;

	protected ThreadDumpHintInactiveThreadImpl(int threadRunIndex, int dumpStartIndex, int dumpEndIndex,
			int stackIndex, SocketObject socketInfo, boolean processingNetworkIO, double importance, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.SUSPICION, summary, importance);
		isProcessingNetworkIO = processingNetworkIO;
		this.threadRunIndex = threadRunIndex;
		this.dumpStartIndex = dumpStartIndex;
		this.dumpEndIndex = dumpEndIndex;
		this.stackIndex = stackIndex;
		this.socketInfo = socketInfo;
	}

	/**
	 * Walks each thread run from its start to its end index. A run grows while consecutive items
	 * show no progress and the newer item is active, and each finished run goes to
	 * handleInactiveRun; a null return drops it.
	 */
	public static List<ThreadDumpHintInactiveThreadImpl> generateHints(ThreadDumpsSummary summary) {
		List<ThreadDumpHintInactiveThreadImpl> result = new LinkedList<ThreadDumpHintInactiveThreadImpl>();
		ThreadDumps threadDumps = summary.getThreadDumps();
		for (int threadRunIndex = 0; threadRunIndex < threadDumps.getNumThreads(); threadRunIndex++) {
			ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
			ThreadDumpItem lastItem = null;
			// count
			int runLength = 0;
			// -1 marks that no run is open.
			int startIndex = -1;
			int runEndIndex = threadDumps.getThreadRunEndIndex(threadRun);
			int curIndex = threadDumps.getThreadRunStartIndex(threadRun);
			// iterate through run
			while (curIndex <= runEndIndex) {
				ThreadDumpItem item = threadRun[curIndex];
				// Only the newer item's state is checked; the older one may be in any status.
				if (lastItem != null && !threadDumps.hasProgress(lastItem, item) && activeState(item)) {
					runLength++;
					if (startIndex == -1) {
						// The run starts at the previous item, the first of the unchanged pair.
						// Example: items 3, 4 and 5 unchanged and active give startIndex 3 and
						// runLength 2 after item 5.
						startIndex = curIndex - 1;
					}
				} else {
					// Any progress or non-active item closes the open run, and the counters reset
					// so a later run starts fresh.
					if (runLength > 0) {
						ThreadDumpHintInactiveThreadImpl hint = handleInactiveRun(startIndex, runLength,
								threadRunIndex, summary);
						if (hint != null) {
							result.add(hint);
						}
						startIndex = -1;
						runLength = 0;
					}
				}
				curIndex++;
				lastItem = item;
			}
			// check a run lasting until the end once more
			if (runLength > 0) {
				assert startIndex + runLength <= runEndIndex;
				ThreadDumpHintInactiveThreadImpl hint = handleInactiveRun(startIndex, runLength, threadRunIndex, summary);
				if (hint != null) {
					result.add(hint);
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param item
	 * @return true if the thread status is any of the 
	 * <ul>
	 *   <li>THREAD_STATUS_RUNNING</li>
	 *   <li>THREAD_STATUS_SOCKET_READ</li>
	 *   <li>THREAD_STATUS_SOCKET_WRITE</li>
	 *   <li>THREAD_STATUS_SOCKET_CONNECT</li>
	 * </ul>
	 */
	protected static boolean activeState(ThreadDumpItem item) {
		switch (item.getStatus()) {
		case THREAD_STATUS_RUNNING:
		case THREAD_STATUS_SOCKET_READ:
		case THREAD_STATUS_SOCKET_WRITE:
		case THREAD_STATUS_SOCKET_CONNECT:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Builds the hint for one run, or returns null when the run's last item matches a filtered
	 * method.
	 */
	private static ThreadDumpHintInactiveThreadImpl handleInactiveRun(int startIndex, int runLength,
			int threadRunIndex, ThreadDumpsSummary summary) {
		ThreadDumps threadDumps = summary.getThreadDumps();
		ThreadDumpItem[] threadRun = threadDumps.getThreadRun(threadRunIndex);
		// endIndex is the run's last item, inclusive: startIndex 3 with runLength 2 gives 5.
		int endIndex = startIndex + runLength;
		long inactiveTime = summary.getElapsedTimeDiff(startIndex, endIndex);

		ThreadDumpItem item = threadRun[startIndex];

		// Filtering looks at the end item's stack, while the reported stack and socket come from
		// the start item.
		if (!filterFalsePositives(threadRun[endIndex], summary)) {
			// The network-IO flag is true whenever the start item's status is anything but
			// running; importance is the inactive time passed through getPercentage.
			return new ThreadDumpHintInactiveThreadImpl(threadRunIndex, startIndex, endIndex, item.getStackTraceIndex(),
					item.getSocketInfo(),
					item.getStatus() != ThreadStatus.THREAD_STATUS_RUNNING, getPercentage(inactiveTime, 0.000011666666666666666666666666666667), summary);
		}
		return null;
	}
	
	/**
	 * Built once when the class initializes and not modifiable afterwards.
	 */
	private final static Set<String> falsePositives = falsePositives();
	
	/**
	 * Entries take the form class full name, a dot, then the method name without signature, the
	 * same string filterFalsePositives builds.
	 */
	private final static Set<String> falsePositives() {
		Set<String> result = new HashSet<String>();
		result.add("com.sap.bc.krn.enqu.EncomiHandle.ReceiveMessage");
		result.add("com.sap.mw.rfc.driver.CpicDriver.nativeCpic_coxread");
		result.add("com.sap.bc.proj.jstartup.fca.impl2.FCAConnection.getInBuf2");
		result.add("sun.nio.ch.PollArrayWrapper.poll0");
		result.add("sun.nio.ch.DevPollArrayWrapper.poll0");
		result.add("sun.nio.ch.EPollArrayWrapper.epollWait");
		result.add("sun.nio.ch.WindowsSelectorImpl$SubSelector.poll0");
		result.add("com.sap.engine.core.cluster.impl6.ms.MSRawConnection.receiveRawMessage");
		result.add("com.sap.engine.core.cluster.impl6.session.Reader.run");
		result.add("com.sap.engine.core.cluster.impl6.lazy.Reader.run");
		result.add("com.sun.jndi.ldap.Connection.run");
		return Collections.unmodifiableSet(result);
	}
	
	/**
	 * Returns true if any frame of the item's stack, not only the top one, names a method in
	 * falsePositives.
	 */
	private static boolean filterFalsePositives(ThreadDumpItem item, ThreadDumpsSummary summary) {
		StackFrames frames = summary.getThreadDumps().getStackFrame(item.getStackTraceIndex());
		for (int i = 0; i < frames.getNrOfFrames(); i++) {
			MethodObject method = frames.getMethod(i);
			String methodName = method.getMethodClass().getFullName() + "." + method.getName();
			if (falsePositives.contains(methodName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Fetches the start item again by dump start index and thread run index to describe the
		// thread and its dump.
		ThreadDumpItem startItem = getSummary().getThreadDumps().getThreadDumpItem(dumpStartIndex, threadRunIndex);
		return String
				.format("Detected inactive thread [hintUrgency=%s, confidence=%s %d%%]: Thread '%s' at %s", getUrgency(),
						getConfidence().getDescription(), getPercentage(), toString(startItem),
						toString(dumpStartIndex));
	}

	@Override
	public int getThreadRunIndex() {
		return threadRunIndex;
	}

	@Override
	public int getStackTraceIndex() {
		return stackIndex;
	}

	@Override
	public SocketObject getSocketInfo() {
		return socketInfo;
	}

	@Override
	public int getThreadDumpStartIndex() {
		return dumpStartIndex;
	}

	@Override
	public int getThreadDumpEndIndex() {
		return dumpEndIndex;
	}

	@Override
	public boolean isProcessingNetworkIO() {
		return isProcessingNetworkIO;
	}

}
