/*
 * Compares the thread dumps of a snapshot and holds the resulting summary and hint list, both
 * computed eagerly while the object is constructed. Both the reading constructor and create end up
 * in compareDumps. It fetches the ThreadDumpSnapshot through SnapshotResourceManagerFactory,
 * builds a ThreadDumpsSummary and then runs the hint generators in a fixed order, advancing the
 * reporter after each one. write does nothing and calculateWriteWork returns 0, so loading the
 * resource rebuilds the comparison from the snapshot rather than reading stored data.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintBlockedThreadImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintBusyLoopImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintDeadlockImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintHotspotImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintInactiveThreadImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintLockContentionImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintResourceLeakImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.compare.hints.ThreadDumpHintTopConsumerImpl;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpFactory;
import com.sap.jvm.profiling.thread.ThreadDumpsNotMatchException;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThreadDumpCompareResultImpl extends AbstractResource 
 implements ThreadDumpCompareResult, SnapshotResource {

	/**
	 * Stays null until createThreadDumpSummary returns, and remains null if that call throws.
	 */
	private ThreadDumpsSummary summary;
	/**
	 * Holds the hints in the order their generators ran; getHints returns this same list instance.
	 */
	private List<ThreadDumpHint> hints;

	/**
	 * The reader is not used: the result is always recomputed from the snapshot, which matches the
	 * empty write.
	 */
	public ThreadDumpCompareResultImpl(ResourceReader reader,
			ResourceName resourceName, ProgressReporter reporter)
			throws IOException {
		this(resourceName, reporter);
	}

	protected ThreadDumpCompareResultImpl(ResourceName resourceName, ProgressReporter reporter) {
		super(resourceName);
		compareDumps(resourceName, reporter);
	}

	public static ThreadDumpCompareResultImpl create(
			ResourceName resourceName, ProgressReporter reporter) {
		ThreadDumpCompareResultImpl result = new ThreadDumpCompareResultImpl(resourceName, reporter);
		return result;
	}
	
	private void compareDumps(ResourceName resourceName, ProgressReporter reporter) {
		// The snapshot for this name must be a ThreadDumpSnapshot, otherwise the cast throws
		// ClassCastException.
		ThreadDumpSnapshot snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory
				.get(resourceName.getSession()).getSnapshot(resourceName);
		ThreadDump[] dumps = snapshot.getThreadDumps(reporter);

		// The list is created before the try, so it is never null even if the summary or a
		// generator fails.
		hints = new ArrayList<ThreadDumpHint>();
		try {
			summary = ThreadDumpFactory.createThreadDumpSummary(dumps,
					getResourceName().getSession(), reporter);
			// Eight work units: one for the deadlock step plus seven inside the three-dump branch,
			// each followed by one reportNextOrThrow.
			reporter.setWork(I18n.___2("Calculating thread dump hints (<%>% done)"),
					8);
			hints.addAll(ThreadDumpHintDeadlockImpl.generateHints(summary));
			reporter.reportNextOrThrow();
			// With fewer than three dumps only deadlock hints are produced, and progress stops
			// after the first of the eight units.
			if (summary.getThreadDumps().getNumDumps() >= 3) {
				hints.addAll(ThreadDumpHintBusyLoopImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				hints.addAll(ThreadDumpHintTopConsumerImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				// Resource-leak hints need an elapsed time difference above 5*60*1000 = 300000.
				// The reportNextOrThrow below runs even when they are skipped, so the step count
				// stays at eight.
				if (summary.getElapsedTimeDiff() > 5 * 60 * 1000)
					hints.addAll(ThreadDumpHintResourceLeakImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				hints.addAll(ThreadDumpHintHotspotImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				hints.addAll(ThreadDumpHintLockContentionImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				hints.addAll(ThreadDumpHintBlockedThreadImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				hints.addAll(ThreadDumpHintInactiveThreadImpl.generateHints(summary));
				reporter.reportNextOrThrow();
				reporter.report(reporter.getMaximumWork());
			}
		} catch (ThreadDumpsNotMatchException e) {
			// With assertions disabled the exception is swallowed: summary stays null and hints
			// stays empty.
			assert (false);
		} catch (OperationCanceledException e) {
			// Operation was canceled; keep whatever was computed so far
		}
	}
	
	@Override
	public ThreadDumpsSummary getSummary() {
		return summary;
	}

	@Override
	public List<ThreadDumpHint> getHints() {
		return hints;
	}

	public boolean isModifiable() {
		return false;
	}

	/**
	 * No dependent resources are declared; callers get null rather than an empty array.
	 */
	public ResourceName[] getDependents() {
		return null;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
	}

	public long calculateWriteWork() {
		return 0;
	}

}
