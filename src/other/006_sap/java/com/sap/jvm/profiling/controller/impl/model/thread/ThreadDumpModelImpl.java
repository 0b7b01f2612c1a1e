/*
 * Collects thread dumps from the profiled VM and cuts them into snapshots. A successful enable
 * response stores the configuration and start time. Each ThreadDumpsEvent then appends a dump,
 * bumps the count, updates the duration and, when a trace exists, pushes count, quality and
 * duration to it. A snapshot marker cuts a snapshot from the buffered dumps and empties the
 * buffer. The last event cuts a final delta snapshot with stop, which drops the configuration, and
 * resets the counters. Since createSnapshotInternal and marker handling return early without a
 * configuration, no snapshot is made before a successful enable or after a stop.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ThreadDumpTraceImpl;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThreadDumpModelImpl extends AbstractModelImpl<ThreadDumpSnapshot> implements ThreadDumpEventHandler, ThreadDumpModel, SnapshotMarkerHandler {
	/**
	 * Returned by getDefaultSnapshotName when a snapshot gets no explicit name.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Thread Dumps Snapshot");

	/**
	 * Non-null only between a successful enable response and a snapshot taken with stop; it gates
	 * snapshot creation and marker handling.
	 */
	ThreadDumpConfiguration threadDumpConfig;

	/**
	 * Dumps received since the last snapshot; createSnapshot copies them into the new snapshot and
	 * they are cleared right after each snapshot and on reset.
	 */
	List<ThreadDump> dumps = new ArrayList<ThreadDump>();
	/**
	 * Counts dumps since the last reset, not since the last snapshot, because markers clear the
	 * list but leave this count alone; it feeds the quality estimate.
	 */
	int number;
	/**
	 * Event time of the latest dump minus startTime, in milliseconds per the quality estimate.
	 */
	long duration;
	/**
	 * Time of the successful enable response; 0 after a reset.
	 */
	long startTime;
	/** Timestamp of last handled thread dump. This timestamp is used as end time
	 * of a snapshot */
	long lastTimestamp;

	/**
	 * Starts from cleared counters so the first enable response sees an empty buffer.
	 */
	public ThreadDumpModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.THREAD_DUMP_TRACE, controller);
		resetCollectionState();
	}

	/**
	 * Resolves the controller by appending CreateThreadDumpSnapshotController to the snapshot's
	 * resource name and asking that name's resource manager. On IOException it logs and returns
	 * null, and the reporter is finished either way.
	 */
	public ThreadDumpSnapshotController getSnapshotController(ThreadDumpSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController());
		ResourceManager manager = name.getResourceManager();
		ThreadDumpSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (ThreadDumpSnapshotController) manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error("Unexpected exception", e);
		}
		reporter.finish();
		return result;
	}

	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		ThreadDumpConfiguration config = null;
		if (response instanceof EnableThreadDumpsResponse) {
			config = ((EnableThreadDumpsResponse)response).getConfiguration();
		} else {
			assert(false);
		}
		ThreadDumpTraceSpec spec = new ThreadDumpTraceSpec(config);
		return new ThreadDumpTraceImpl("Thread Dump Trace", spec, controller.getProfilingSession());
	}
	
	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		
		com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());
		
		// toArray builds a new array, so the snapshot keeps its dumps after the list is cleared by
		// createSnapshotInternal or the marker handler.
		return snapshotFactory.createThreadDumpSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark, startTimestamp, endTimestamp, dumps.toArray(new ThreadDump[0]), isVirtual);
	}

	/**
	 * Synchronized so a snapshot and the buffer clear happen together. With stop, the
	 * configuration is dropped after the base class runs, so later markers are ignored until the
	 * next enable.
	 */
	@Override
	public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		if (threadDumpConfig == null) {
			return;
		}
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		if (stop) {
			threadDumpConfig = null;
		}
		dumps.clear();
	}

	/**
	 * Base enable handling runs first. On success, lastTimestamp starts at startTime so a
	 * collection with no dumps still ends at its start.
	 */
	public void handle(EnableThreadDumpsResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			threadDumpConfig = response.getConfiguration();
			startTime = response.getTime();
			lastTimestamp = startTime;
		}
	}

	public void handle(ThreadDumpsEvent threadDumpsEvent) {
		ThreadDump curDump = threadDumpsEvent.getThreadDump();
		dumps.add(curDump);
		number = number + 1;
		/* Estimate duration as time diff between the current event and the start of the collection. */
		lastTimestamp = curDump.getTimeStamp();
		// Duration uses the event's time, while lastTimestamp above uses the dump's own timestamp.
		duration = threadDumpsEvent.getTime() - startTime;
		
		// Statistics reach the trace only once one exists; the counters are kept either way.
		if (trace != null) {
			int quality = estimateQuality();
			ThreadDumpTraceImpl traceImpl = (ThreadDumpTraceImpl) trace;
			traceImpl.setNumberThreadDumps(number);
			traceImpl.setQuality(quality);
			traceImpl.setDuration(duration);
		}
	}

	/**
	 * Estimate the quality of the available thread dump stats from the number of thread dumps
	 * taken and the total thread dump duration, relative to 10 thread dumps per 3 minutes.
	 * @return the estimated quality in [0,100]
	 */
	private int estimateQuality() {
		// quality estimate only makes sense when we have at least 3 thread dumps and a 'non-0' length
		if (number < 3 || duration < 1) return 0;
		// 3 min = 180000 milisec
		double factor = ((double)duration / 180000) * number / 10;
		// saturating curve 1 - exp(-1.6 * factor), scaled to percent
		double p = 100.0 * (1 - Math.exp(-1.6 * factor));
		assert (0.0 <= p && p <= 100.0); 
		// Example: 10 dumps over 180000 ms give factor 1, p = 100*(1-e^-1.6) ≈ 79.8, returned as
		// 80; 20 dumps over the same span give factor 2, p ≈ 95.9, saturated to 100.
		if (p >= 90.0) {
			p = 100.0; // saturate
		}
		// Math.round yields a long, safe to narrow because p lies in [0,100].
		return (int) Math.round(p);
	}

	/**
	 * Ends the collection with a delta snapshot that stops it, ending at the later of the last
	 * dump timestamp and startTime, then clears counters for the next enable.
	 */
	public void handle(ThreadDumpsLastEvent event) {
		long timestamp = Math.max(lastTimestamp,startTime);
		createSnapshotInternal(true, timestamp, true);
		resetCollectionState();
	}

	/**
	 * Only while collecting, and only for markers aimed at all traces or thread dump traces. The
	 * named overload in the base class makes the snapshot; the buffer is then cleared so the next
	 * snapshot holds only later dumps. Returns whether the marker was consumed.
	 */
	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;
		if (threadDumpConfig != null) {
			ProfilingTraceType type = event.getTraceType();
			if ((type == ProfilingTraceType.ALL_TRACES) || (type == ProfilingTraceType.THREAD_DUMP_TRACE)) {
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				consumed = true;
				dumps.clear();
			}
		}
		return consumed;
	}

	@Override
	protected void resetCollectionState() {
		dumps.clear();
		number = 0;
		startTime = 0;
		duration = 0;
	}
	
	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(id);
	}
	
	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName resourceName, String name, Snapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
		throw new UnsupportedOperationException();
	}
}
