/*
 * Turns method-parameter trace entry and exit events into CpuAndElapsedTime values, yielding at
 * most one value per packet read. During reader.nextPacket the reader calls the handle methods,
 * which only store the latest entry or exit event. nextOrReadRaw then consumes that event and
 * measures elapsed and CPU time as deltas from per-thread baselines. The thread's entry stack is
 * adjusted while the current value is exposed, and that change is undone at the start of the next
 * call. When the snapshot has an exit-value oracle, it supplies return values for entry events.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.AbstractId2DataOracle;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;

import java.io.IOException;
import java.util.ArrayList;

public class MptTimeIterator extends AbstractValueIterator<CpuAndElapsedTime>
		implements MethodParameterEventHandler {

	private final ProfilingReader reader;

	private final ThreadManager threadManager;

	private final ProgressReporter reporter;

	/**
	 * Set by the handle callbacks while a packet is read; nextOrReadRaw clears each one once it is
	 * consumed.
	 */
	private MethodParameterEntryEvent entry;
	private MethodParameterExitEvent exit;

	/**
	 * Thread whose entry stack was changed for the current value. It is non-null only between one
	 * nextOrReadRaw call and the next, which reverts the change.
	 */
	private ThreadInfo lastDelayedThreadInfo;

	/**
	 * Per-thread baselines indexed by the char thread index. The size 131072 exceeds the 65536
	 * possible char values, so every index is in range.
	 */
	private final long[] lastTimeStamps;
	private final long[] lastCpuTimes;
	private final boolean[] hasLastEvent;

	private CpuAndElapsedTime value;

	private char threadIndex;
	private int stackIndex;

	/**
	 * Timestamp overhead of the session, clamped to at least zero and subtracted from every
	 * elapsed delta.
	 */
	private final long elapsedTimeOverhead;

	/**
	 * Null when the snapshot has no exit-value oracle, which turns
	 * providesReturnValuesInEntryEvents off.
	 */
	private final AbstractId2DataOracle.DataReader<ArrayList<Parameter>> oracleReader;

	public MptTimeIterator(final Snapshot snapshot,
			final ResourceName resourceName, final ProgressReporter reporter,
			final String description) throws IOException {
		super(resourceName, snapshot, reporter);
		reader = getEventReader();
		this.reporter = reporter;
		final MPTExitValueOracle oracle = MPTExitValueOracle.get(snapshot
				.asResourceName(), reporter);
		oracleReader = oracle == null ? null : oracle.getReader(getSession());
		reporter.setWork(description, reader.getNrOfPacketsToRead());
		threadManager = reader.getThreadManager();
		reader.registerMethodParameterEventHandler(this);
		elapsedTimeOverhead = Math.max(0L, resourceName.getSession()
				.getSystemInfo().timeStampOverhead());
		lastTimeStamps = new long[131072];
		lastCpuTimes = new long[131072];
		hasLastEvent = new boolean[131072];
	}

	@Override
	protected ResourceName getDependentForIt() {
		return null;
	}

	public int getStackIndex() {
		return stackIndex;
	}

	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public CpuAndElapsedTime getValue() {
		return value;
	}

	/**
	 * This iterator works only from raw trace events, so the statistic-based path is rejected.
	 */
	@Override
	protected boolean nextFromStatistic() throws OperationCanceledException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns 0 after setting value, 1 when the packet yields no value (no trace event, or a first
	 * entry for its thread), and 2 after closing the reader once nextPacket returns null.
	 */
	@Override
	protected int nextOrReadRaw() throws IOException {
		try {
			// Reverts the stack change made for the previous value before reading on, so thread
			// state reflects only real events.
			if (lastDelayedThreadInfo != null) {
				lastDelayedThreadInfo.undoEntryStackChanges();
				lastDelayedThreadInfo = null;
			}
			if (reader.nextPacket() != null) {
				reporter.reportNextOrThrow();
				if (entry != null) {
					threadIndex = entry.getThreadIndex();
					stackIndex = entry.getStackTraceIndex();
					final ThreadInfo threadInfo = threadManager
							.getThreadInfo(threadIndex);
					lastDelayedThreadInfo = threadInfo;
					lastDelayedThreadInfo.hideTopEntryEvent();
					final long currTimeStamp = entry.getTimeStamp();
					final long currCpuTime = entry.getCpuTime();
					// With a baseline, the value is the delta since the previous event of that
					// thread. For example, with a timestamp of 1500 against 1000, CPU of 260
					// against 200 and an overhead of 30, the value is elapsed 470 and CPU 60.
					// Math.max turns negative deltas into 0.
					if (hasLastEvent[threadIndex]) {
						final long elapsed = Math.max(0L, currTimeStamp
								- lastTimeStamps[threadIndex]
								- elapsedTimeOverhead);
						final long cpu = Math.max(0L, currCpuTime
								- lastCpuTimes[threadIndex]);
						value = CpuAndElapsedTime.create(cpu, elapsed);
						lastTimeStamps[threadIndex] = currTimeStamp;
						lastCpuTimes[threadIndex] = currCpuTime;
						entry = null;
						return 0;
					}
					// The first entry for a thread only records the baseline and produces no
					// value.
					value = null;
					hasLastEvent[threadIndex] = true;
					lastTimeStamps[threadIndex] = currTimeStamp;
					lastCpuTimes[threadIndex] = currCpuTime;
					entry = null;
					return value != null ? 0 : 1;
				} else if (exit != null) {
					threadIndex = exit.getThreadIndex();
					// An exit without a linked entry event reports stack index 0.
					stackIndex = exit.getEntryEvent() == null ? 0 : exit
							.getEntryEvent().getStackTraceIndex();
					final ThreadInfo threadInfo = threadManager
							.getThreadInfo(threadIndex);
					// Decides whether the baseline moves to this exit or is dropped, so the
					// thread's next entry starts a new baseline.
					final boolean isBottomOfStack = threadInfo
							.getEntryEventTop() >= 0;
					assert lastDelayedThreadInfo == null;
					lastDelayedThreadInfo = threadInfo;
					lastDelayedThreadInfo.unhideLastPoppedEntryEvent();
					final long currTimeStamp = exit.getTimeStamp();
					final long currCpuTime = exit.getCpuTime();
					// An exit with no baseline yields EMPTY rather than a delta.
					if (!hasLastEvent[threadIndex]) {
						value = CpuAndElapsedTime.EMPTY;
					} else {
						final long elapsed = Math.max(0L, currTimeStamp
								- lastTimeStamps[threadIndex]
								- elapsedTimeOverhead);
						final long cpu = Math.max(0L, currCpuTime
								- lastCpuTimes[threadIndex]);
						value = CpuAndElapsedTime.create(cpu, elapsed);
					}
					if (isBottomOfStack) {
						lastTimeStamps[threadIndex] = currTimeStamp;
						lastCpuTimes[threadIndex] = currCpuTime;
					} else {
						hasLastEvent[threadIndex] = false;
					}
					exit = null;
					return 0;
				}
				return 1;
			}
		} catch (final IOException e) {
			// Closes the reader before rethrowing, so a failed read does not leave it open.
			reader.close();
			throw e;
		}
		reader.close();
		return 2;
	}

	public void handle(final EnableMethodParameterTraceResponse response) {
		// we do not care
	}

	public void handle(final DisableMethodParameterTraceResponse response) {
		// we do not care
	}

	public void handle(final MethodParameterEntryEvent event) {
		entry = event;
	}

	public void handle(final MethodParameterExitEvent event) {
		exit = event;
	}

	public void handle(final MethodParameterNearMissEvent event) {
		// we do not care
	}

	public void handle(final MethodParameterApplyErrorEvent event) {
		// we do not care
	}

	public boolean providesReturnValuesInEntryEvents() {
		return oracleReader != null;
	}

	/**
	 * Callers must check providesReturnValuesInEntryEvents first, because oracleReader is null
	 * when no oracle exists.
	 */
	public ArrayList<Parameter> getReturnValuesForEntryEvent(
			final MethodParameterEntryEvent event) throws IOException {
		return oracleReader.getData(event.getId());
	}

	/**
	 * Resolves the snapshot for the name's session and builds an iterator over it with the given
	 * progress description.
	 */
	public static MptTimeIterator get(final ResourceName name,
			final ProgressReporter reporter, final String description)
			throws IOException {
		final Snapshot snapshot = SnapshotResourceManagerFactory.get(
				name.getSession()).getSnapshot(name);
		return new MptTimeIterator(snapshot, name, reporter, description);
	}

	@Override
	public CpuAndElapsedTime getEmptyValue() {
		return CpuAndElapsedTime.EMPTY;
	}

	public ProgressReporter getReporter() {
		return reporter;
	}

}
