/*
 * Compares a series of thread dumps and returns a summary plus diagnostic hints. ThreadDumpsImpl
 * lines up the items of each thread across all dumps, and the summary and the three hint
 * generators read from that alignment. If the dumps cannot be lined up,
 * ThreadDumpsNotMatchException is thrown before any hint is built.
 */
package com.sap.jvm.profiling.impl.thread.compare;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpHintDeadlock;
import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpHintLiveLock;
import com.sap.jvm.profiling.impl.thread.compare.hints.ThreadDumpHintTopConsumer;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.compare.ThreadDumpHint;
import com.sap.jvm.profiling.thread.compare.ThreadDumps;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompare;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsCompareResult;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsNotMatchException;
import com.sap.jvm.profiling.thread.compare.ThreadDumpsSummary;

import java.util.ArrayList;
import java.util.List;

public class ThreadDumpsCompareImpl implements ThreadDumpsCompare {

	public ThreadDumpsCompareResult compare(ThreadDump[] threadDumps, ProfilingSession profilingSession) throws ThreadDumpsNotMatchException {
		// The constructor rejects fewer than two dumps, timestamps that go backwards, a thread
		// whose counters shrink between dumps, and a thread that reappears after vanishing.
		ThreadDumps threadDumpsCompared = new ThreadDumpsImpl(threadDumps, profilingSession.getStackTraceManager());
		ThreadDumpsSummary threadDumpSummary = new ThreadDumpsSummaryImpl(threadDumpsCompared);
		List<ThreadDumpHint> hints = new ArrayList<ThreadDumpHint>();
		
		// The hints are appended in this order, so deadlock hints come before livelock hints,
		// which come before top-consumer hints.
		hints.addAll(ThreadDumpHintDeadlock.generateHints(threadDumpSummary));
		hints.addAll(ThreadDumpHintLiveLock.generateHints(threadDumpSummary));
		hints.addAll(ThreadDumpHintTopConsumer.generateHints(threadDumpSummary));
	
		return new ThreadDumpsCompareResult(threadDumpSummary, hints);
	}

}
