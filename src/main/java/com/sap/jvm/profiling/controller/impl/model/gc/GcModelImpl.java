/*
 * Gathers GC statistic events from a profiled JVM into snapshot properties and into per-category
 * GC counters on the GC trace, and builds GC snapshots from that state. A successful enable
 * response stores the trace configuration, and while it is non-null, snapshot markers and snapshot
 * requests are honoured. Each statistic event updates a cumulative property set and a set that
 * holds only the events since the last snapshot, then counts the GC as full, concurrent (CMS or
 * G1) or young. Creating a snapshot picks one of the two sets by the delta flag and then replaces
 * the since-last-snapshot set with a fresh one. If statistics arrive before any enable response, a
 * synthetic one is handled first.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.GcTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.gc.GcModel;
import com.sap.jvm.profiling.controller.model.gc.GcSnapshotController;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.PrintStream;

public final class GcModelImpl extends AbstractModelImpl<GcSnapshot> implements GcEventHandler,
    GcModel, SnapshotMarkerHandler {
	
	public final static String DEFAULT_SNAPSHOT_NAME = I18n.___2("GC Snapshot");
	
	/**
	 * Set only by enableTestMode; relaxes the assertion that every event reports the same GC type.
	 */
	private static boolean isTest = false;

	/**
	 * Taken from the first statistic event; later events are asserted to match it. Cleared by
	 * resetCollectionState.
	 */
	private GcType gcType;

	/**
	 * Cumulative over the whole collection; used for non-delta snapshots.
	 */
	private GcSnapshotProperties properties;
	
	/**
	 * Holds only events since the last snapshot; used for delta snapshots and replaced after each
	 * snapshot.
	 */
	private GcSnapshotProperties propertiesSinceLastSnapshotCreation;
	
	/**
	 * Latest GC end seen, computed as timestamp plus duration/1000, e.g. timestamp 5000 and
	 * duration 2500 give 5002. Snapshot creation widens its end time to this value.
	 */
	private long maxCollectionPediodTimestamp = Long.MIN_VALUE;
	
	/**
	 * Non-null means recording: set on a successful enable response, cleared on stop or reset.
	 */
	private GcTraceConfiguration gcTraceConfig;
	
	public GcModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.GC_TRACE, controller);
	}
	
	@Override
	public void handle(EnableGcStatisticResponse response) {
		handleEnableResponse(response);
		// Failed responses leave the configuration unset, so markers and snapshot requests stay
		// ignored.
		if (response.isSuccess()) {
			gcTraceConfig = response.getConfiguration();
		}
	}
	
	@Override
	public void handle(DisableGcStatisticResponse response) {
		handleDisableResponse(response);
	}

	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;
		//ignore marker if we are not recording at the moment
		if (gcTraceConfig != null) {
			ProfilingTraceType type = event.getTraceType();
			if (type == ProfilingTraceType.ALL_TRACES ||
					type == ProfilingTraceType.GC_TRACE) {
				// Passing false for stop keeps recording going after the marker snapshot.
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);

				consumed = true;
				// Starts a new delta interval, so the next delta snapshot covers only events after
				// this marker.
				resetStateAfterSnapshotCreation();
			}
		}
		return consumed;
	}
	
	public void handle(GcStatistic event) {
		if (trace == null) {
			// no enable response was received, so fake one to get a trace
			fakeEnableResponse(event);
		}
		// The first event fixes the collector type, which the property sets need in their
		// constructors.
		if (gcType == null) {
			gcType = event.getGcType();
		} else {
			assert gcType == event.getGcType() || isTest;
		}
		if (properties == null) {
			properties = new GcSnapshotProperties(gcType);
		}
		if (propertiesSinceLastSnapshotCreation == null) {
			propertiesSinceLastSnapshotCreation = new GcSnapshotProperties(gcType);
		}
		// Both sets receive the same event: one for cumulative and one for delta snapshots.
		properties.update(event);
		propertiesSinceLastSnapshotCreation.update(event);

		long id = event.getGcNr();
		maxCollectionPediodTimestamp = Math.max(maxCollectionPediodTimestamp,
				event.getTimestamp() + event.getDuration() / 1000);
		
		// Full GCs are counted as full for every collector type; only non-full events are split
		// further.
		if (event.isFullGc()) {
			updateStatisticsFull(event.getDuration(), id);
		} else {
			// A concurrent CMS or G1 cycle is counted as concurrent and returns early;
			// non-concurrent events of these collectors fall through to the young counters.
			if (gcType == GcType.CONC_MARK_SWEEP_GC) {
				GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc)event;
				if (cms.isConcurrent()) {
					updateStatisticsConc(cms.getDuration(), cms.getMaxStopTheWorldDuration(), id);
					return;
				}
			}
			if (gcType == GcType.GARBAGE_FIRST_GC) {
				GcStatisticG1Gc g1gc = (GcStatisticG1Gc)event;
				if (g1gc.isConcurrent()) {
					updateStatisticsConc(g1gc.getDuration(), g1gc.getMaxStopTheWorldDuration(), id);
					return;
				}
			}
			updateStatisticsYoung(event.getDuration());
		}
	}

	/**
	 * Builds a successful, non-exact response timed one unit before the event and feeds it through
	 * handle(EnableGcStatisticResponse), so handleEnableResponse runs and gcTraceConfig is set as
	 * for a real response.
	 */
	private void fakeEnableResponse(final GcStatistic event) {
		final EnableGcStatisticResponse response = new EnableGcStatisticResponse() {
			
			String name = "fake enable GC statistic response"; //$NON-NLS-1$

			public long getId() {
				return 0;
			}

			public long getTime() {
				// One before the first event so the synthetic enable precedes it.
				return event.getTimestamp() - 1;
			}

			public boolean isSuccess() {
				return true;
			}

			public String getErrorMessage() {
				return null;
			}

			public ProfilingPacketType getType() {
				return ProfilingPacketType.ENABLE_GC_STATISTIC_RESPONSE;
			}

			public String getPacketName() {
				return name;
			}

			public void print(PrintStream stream) {
				SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream(stream);
				print(sps);
				sps.flush();
			}

			public void print(ProfilingPrintStream stream) {
				stream.println(name);
				stream.println("Use exact values: " + isExact()); //$NON-NLS-1$
			}

			public boolean isExact() {
				return false;
			}

			// A new configuration carrying only the non-exact flag.
			public GcTraceConfiguration getConfiguration() {
				GcTraceConfiguration config = new GcTraceConfiguration();
				config.setExact(isExact());
				return config;
			}
			
		};
		handle(response);
	}
	
	/**
	 * Resolves the controller by appending a create-controller element to the snapshot's resource
	 * name. An IOException is logged and null is returned; the reporter is finished in both cases.
	 */
	public GcSnapshotController getSnapshotController(GcSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateGcSnapshotController());
		ResourceManager manager = name.getResourceManager();
		GcSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (GcSnapshotController) manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error( "Unexpected exception", e); //$NON-NLS-1$
		}
		reporter.finish();
		return result;
	}
	
	@Override
	public synchronized void createSnapshotInternal(boolean delta,
			long endCollectionTimeStamp, boolean stop) {
		// Not recording: no snapshot, and the delta set is left as is.
		if (gcTraceConfig == null) {
			return;
		}

		// The superclass builds the snapshot only when no heartbeat data has been received or a
		// chunked file is used. The end time is the larger of the requested end and the latest GC
		// end, e.g. 100 and 105 give 105.
		if (!controller.getHeartBeatInfo().isDataReceived() || controller.usesChunkedFile()) {
			super.createSnapshotInternal(delta, 
					Math.max(endCollectionTimeStamp, maxCollectionPediodTimestamp), stop);
		}
		if (stop) {
			// A stopping snapshot ends recording, so later markers are ignored until a new enable
			// response.
			gcTraceConfig = null;
		}
		// Runs even when the superclass was skipped, so the delta interval restarts either way.
		resetStateAfterSnapshotCreation();
	}

	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		GcTraceConfiguration config = null;
		// Only enable responses are expected here; any other type trips the assertion and leaves
		// config null.
		if (response instanceof EnableGcStatisticResponse) {
			config = ((EnableGcStatisticResponse)response).getConfiguration();
		} else {
			assert false;
		}
		GcTraceSpec spec = createSpecification(config);
		return new GcTraceImpl("GC Trace", spec, controller.getProfilingSession()); //$NON-NLS-1$
	}
	
	@Override
	protected Snapshot createSnapshot(int snapshotId, String name,
			Bookmark startBookmark, Bookmark endBookmark, long startTimestamp,
			long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		// The factory is looked up on first use and reused afterwards.
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		GcSnapshotElement snapshotElement = new GcSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().
			createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());	
		GcSnapshotProperties props = isDelta ? propertiesSinceLastSnapshotCreation : properties;
		// No events received yet: a fresh property set for the current type, updated with null, is
		// used instead.
		if (props == null) {
			props = new GcSnapshotProperties(gcType);
			props.update(null);
		}
		return snapshotFactory.createGcSnapshot(snapshotId, resourceName, name, 
				startBookmark, endBookmark, gcTraceConfig, props, startTimestamp, 
				endTimestamp, isVirtual, (GcSnapshot)parentSnapshot);
	}
	
	@Override
	protected void resetCollectionState() {
		// gcType is cleared before resetStateAfterSnapshotCreation, so the delta set becomes null
		// rather than a fresh instance.
		gcType = null;
		properties = null;
		resetStateAfterSnapshotCreation();
		startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		gcTraceConfig = null;
	}
	
	private void resetStateAfterSnapshotCreation() {
		// Stays null while no GC type is known, since GcSnapshotProperties is constructed with
		// one.
		propertiesSinceLastSnapshotCreation = gcType == null ? null : 
			new GcSnapshotProperties(gcType);
	}

	/**
	 * Returns a plain spec; the configuration is not read.
	 */
	private GcTraceSpec createSpecification(GcTraceConfiguration config) {
		return new GcTraceSpec();
	}

	/**
	 * Adds one full GC: count plus one, total duration plus its duration, maximum updated.
	 */
	private void updateStatisticsFull(long durationToAdd, long gcId) {
		GcTraceImpl gcTrace = (GcTraceImpl)trace;
		gcTrace.setNrGcsFull(gcTrace.getNrOfGcsFull() + 1);
		gcTrace.setDurationFull(gcTrace.getDurationFull() + durationToAdd);
		gcTrace.setMaxDurationFull(Math.max(gcTrace.getMaxDurationFull(), durationToAdd));
	}
	
	private void updateStatisticsYoung(long durationToAdd) {
		GcTraceImpl gcTrace = (GcTraceImpl)trace;
		gcTrace.setNrGcsYoung(gcTrace.getNrOfGcsYoung() + 1);
		gcTrace.setDurationYoung(gcTrace.getDurationYoung() + durationToAdd);
		gcTrace.setMaxDurationYoung(Math.max(gcTrace.getMaxDurationYoung(), durationToAdd));
	}
	
	/**
	 * The maximum tracks the longest stop-the-world pause, not the cycle duration: a 900 cycle
	 * with a 40 pause adds 900 to the total but only offers 40 to the maximum.
	 */
	private void updateStatisticsConc(long durationToAdd, long maxPause, long gcId) {
		GcTraceImpl gcTrace = (GcTraceImpl)trace;
		gcTrace.setNrGcsConc(gcTrace.getNrOfGcsConc() + 1);
		gcTrace.setDurationConc(gcTrace.getDurationConc() + durationToAdd);
		gcTrace.setMaxDurationConc(Math.max(gcTrace.getMaxDurationConc(), maxPause));
	}

	/**
	 * Also switches GcSnapshotProperties into test mode.
	 */
	public static void enableTestMode() {
		isTest = true;
		GcSnapshotProperties.enableTestMode();
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new GcSnapshotElement(id);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id,
			ResourceName resourceName, String name, Snapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws IOException {
		// Builds a GC snapshot for an existing resource name, passing the parent and reporter to
		// the factory.
		return factory.createGcSnapshot(id, resourceName, name, (GcSnapshot)parent, 
				isVirtual, reporter);
	}
}
