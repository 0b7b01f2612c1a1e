/*
 * Accumulates garbage-collection statistic events into running totals and turns them into GC
 * snapshots. Each GcStatistic event updates two parallel sets of counters: lifetime totals and
 * "since last snapshot" totals, split into full, concurrent (CMS or G1 concurrent cycles) and
 * young collections. The lifetime values are also pushed into the GcTraceImpl. Snapshots are
 * triggered by marker responses or createSnapshotInternal and take either set depending on the
 * delta flag; afterwards the since-last set is cleared. The enable response stores the trace
 * configuration, which gates snapshot creation, and a synthetic enable response is built when
 * statistics arrive before any real one.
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
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link com.sap.jvm.profiling.controller.model.gc.GcModel}.
 */
public final class GcModelImpl extends AbstractModelImpl<GcSnapshot>
    implements GcEventHandler, GcModel, SnapshotMarkerHandler
{
	//~ Static data members
	// ----------------------------------------------------------------------------

	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("GC Snapshot");

	/**
	 * Mode for disable checking from unit tests.
	 */
	private static boolean isTest = false;

	//~ Instance data members
	// --------------------------------------------------------------------------

	private GcType gcType;
	/**
	 * Lifetime sums of event durations per category. Each has a SinceLastSnapshotCreation twin
	 * that resetStateAfterSnapshotCreation clears, and createSnapshot uses the twin for delta
	 * snapshots.
	 */
	private long   durationFull;
	private long   durationFullSinceLastSnapshotCreation;
	private long   durationYoung;
	private long   durationYoungSinceLastSnapshotCreation;
	private long   durationConc;
	private long   durationConcSinceLastSnapshotCreation;
	/**
	 * For full and young collections this is the largest single duration. For concurrent
	 * collections it is the largest max stop-the-world pause, not the whole cycle duration.
	 */
	private long   maxDurationFull;
	private long   maxDurationFullSinceLastSnapshotCreation;
	private long   maxDurationYoung;
	private long   maxDurationYoungSinceLastSnapshotCreation;
	private long   maxDurationConc;
	private long   maxDurationConcSinceLastSnapshotCreation;
	/**
	 * The full and concurrent since-last counts also tell createSnapshot how many trailing entries
	 * of fullGcIds and concGcIds belong to a delta snapshot.
	 */
	private int    nrGcsFull;
	private int    nrGcsFullSinceLastSnapshotCreation;
	private int    nrGcsYoung;
	private int    nrGcsYoungSinceLastSnapshotCreation;
	private int    nrGcsConc;
	private int    nrGcsConcSinceLastSnapshotCreation;

	/**
	 * Min starts at Long.MAX_VALUE so the first Math.min takes the event id. With no events, a
	 * snapshot reports min Long.MAX_VALUE and max 0.
	 */
	private long minGcId = Long.MAX_VALUE;
	private long minGcIdSinceLastSnapshotCreation = Long.MAX_VALUE;
	private long maxGcId;
	private long maxGcIdSinceLastSnapshotCreation;

	/**
	 * Ids of full and concurrent collections in arrival order; young collections record no id.
	 * Only resetCollectionState clears these lists, so they grow across snapshots.
	 */
	private List<Long> fullGcIds = new ArrayList<Long>();
	private List<Long> concGcIds = new ArrayList<Long>();

	/**
	 * Latest end time seen, as timestamp plus duration/1000: timestamp 5000 with duration 2500
	 * gives 5002.
	 */
	private long maxCollectionPediodTimestamp   = Long.MIN_VALUE;

	/**
	 * Fetched lazily from the profiling session by the first snapshot creation.
	 */
	private SnapshotFactory  snapshotFactory;

	/**
	 * Set by a successful enable response and cleared on stop or reset; while null, markers and
	 * snapshot requests are ignored.
	 */
	private GcTraceConfiguration gcTraceConfig;

	//~ Constructors
	// -----------------------------------------------------------------------------

	public GcModelImpl(ControllerImpl controller)
	{
		super(ProfilingTraceType.GC_STATISTIC_TRACE, controller);
	}

	//~ Methods
	// ------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(EnableGcStatisticResponse response)
	{
		// The superclass handles the response first; a failed enable leaves gcTraceConfig
		// unchanged.
		handleEnableResponse(response);
		if (response.isSuccess())
		{
			gcTraceConfig = response.getConfiguration();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(DisableGcStatisticResponse response)
	{
		handleDisableResponse(response);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handle(SnapshotMarkerResponse event)
	{
		boolean consumed = false;
		if (gcTraceConfig != null)
		{
			ProfilingTraceType type = event.getTraceType();
			// Only markers aimed at all traces or at the GC statistic trace produce a snapshot.
			if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.GC_STATISTIC_TRACE)
			{
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				consumed = true;
				// Zeroes the since-last counters so the next delta snapshot starts from this
				// marker.
				resetStateAfterSnapshotCreation();
			}
		}

		// True tells the caller this handler consumed the marker.
		return consumed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(GcStatistic event)
	{
		// Fake an enable response if the event is received without any preceding enable response.
		if(trace == null)
		{
			// A null trace means no enable response has been handled. The statistics update
			// methods below cast and write into trace, so it must exist first.
			fakeEnableResponse(event);
		}

		if (gcType == null)
		{
			// The first event fixes the collector type. Later events must match it, unless test
			// mode is on; this is only checked when assertions are enabled.
			gcType = event.getGcType();
		}
		else
		{
			assert gcType == event.getGcType() || isTest;
		}

		long id = event.getGcNr();
		minGcId = Math.min(minGcId, id);
		minGcIdSinceLastSnapshotCreation = Math.min(minGcIdSinceLastSnapshotCreation, id);
		maxGcId = Math.max(maxGcId, id);
		maxGcIdSinceLastSnapshotCreation = Math.max(maxGcIdSinceLastSnapshotCreation, id);

		// Extends the snapshot end past the end of the latest collection.
		maxCollectionPediodTimestamp = Math.max(maxCollectionPediodTimestamp, event.getTimestamp() + event.getDuration() / 1000L);

		// Full collections are checked first. Otherwise CMS or G1 events flagged concurrent count
		// as concurrent and return early, and everything else counts as young.
		if (event.isFullGc())
		{
			updateStatisticsFull(event.getDuration(), id);
		}
		else
		{
			if (gcType == GcType.CONC_MARK_SWEEP_GC)
			{
				// The cast relies on events of a CMS collector being GcStatisticConcMarkSweepGc
				// instances.
				GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc)event;
				if (cms.isConcurrent())
				{
					// The max argument is the longest stop-the-world pause within the concurrent
					// cycle.
					updateStatisticsConc(cms.getDuration(), cms.getMaxStopTheWorldDuration(), id);
					return;
				}
			}
			if (gcType == GcType.GARBAGE_FIRST_GC)
			{
				GcStatisticG1Gc g1gc = (GcStatisticG1Gc)event;
				if (g1gc.isConcurrent())
				{
					updateStatisticsConc(g1gc.getDuration(), g1gc.getMaxStopTheWorldDuration(), id);
					return;
				}
			}
			// Young collections add no id to any list.
			updateStatisticsYoung(event.getDuration());
		}
	}

	/**
	 * Builds a successful, inexact enable response and routes it through handle, so both
	 * handleEnableResponse and gcTraceConfig run as for a real enable.
	 */
	private void fakeEnableResponse(final GcStatistic event) {
		EnableGcStatisticResponse response = new EnableGcStatisticResponse() {

			String name = "fake enable GC statistic response";

			public long getId() {
				return 0;
			}

			public long getTime() {
				// One less than the event's timestamp, so the enable precedes the first event.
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
				stream.println("Use exact values: " + isExact());
			}

			public boolean isExact() {
				return false;
			}

			public GcTraceConfiguration getConfiguration() {

				// The configuration only carries the exact flag, which here is false.
				GcTraceConfiguration config = new GcTraceConfiguration();
				config.setExact(isExact());
				return config;
			}
		};

		handle(response);
	}

	@Override
	public GcSnapshotController getSnapshotController(GcSnapshot snapshot)
	{
		// Resolves a snapshot controller by appending a controller element to the snapshot's
		// resource name. On IOException it logs and returns null; the reporter is finished in both
		// cases.
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateGcSnapshotController());
		ResourceManager manager = name.getResourceManager();
		GcSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try
		{
			result = (GcSnapshotController)manager.get(name, reporter);
		}
		catch (IOException e)
		{
			Trace.error("Unexpected exception", e);
		}

		reporter.finish();

		return  result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop)
	{
		// Without an enabled configuration nothing happens, including no reset of the since-last
		// counters.
		if (gcTraceConfig == null)
		{
			return;
		}
		// A snapshot is stored only when no heartbeat data has been received or a chunked file is
		// used; otherwise the counters are still reset below. The end timestamp is raised to cover
		// the end of the last collection.
		if (!(controller.getHeartBeatInfo().isDataReceived()) || controller.usesChunkedFile())
		{
			super.createSnapshotInternal(delta, Math.max(endCollectionTimeStamp, maxCollectionPediodTimestamp), stop);
		}

		if (stop)
		{
			// Stopping clears the configuration, so later markers and snapshot requests are
			// ignored until the next enable.
			gcTraceConfig = null;
		}
		resetStateAfterSnapshotCreation();
	}

	/**
	 * Create GC snapshot
	 *
	 * @param name
	 * @param snapshot
	 * @param filterElements
	 * @param isVirtual
	 * @param reporter
	 * @return the created snapshot
	 * @throws IOException
	 */
	public synchronized GcSnapshot createSnapshot(String name, GcSnapshot snapshot,  List<ResourceNameElement> filterElements, boolean isVirtual, ProgressReporter reporter) throws IOException {
		// The snapshot id is always a fresh one from the store. A virtual snapshot instead reuses,
		// as its element id, the id of the source snapshot's first name element.
		if (snapshotFactory == null) snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		int elementId = snapshotId;
		if (isVirtual) {
			ResourceNameElement[] elements = snapshot.asResourceName().getElements();
			// Assumes the source snapshot's first resource name element is a GcSnapshotElement.
			elementId = ((com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement)elements[0]).getId();
		}
		com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement(elementId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		// Filter elements are appended in list order after the snapshot element.
		Iterator<ResourceNameElement> iterator = filterElements.iterator();
		while (iterator.hasNext()) {
			ResourceNameElement resourceNameElement = (ResourceNameElement) iterator.next();
			resourceName = resourceName.addElement(resourceNameElement);
		}
		// The end tag always closes the resource name.
		resourceName=resourceName.addElement(new SnapshotEndTag());
		GcSnapshot snapshotNew = snapshotFactory.createGcSnapshot(snapshotId, resourceName, name, snapshot, isVirtual, reporter);
		// The new snapshot is registered in the store before it is returned.
		addSnapshot(snapshotNew, reporter);

		return snapshotNew;
	}

	//~ Methods from AbstractModelImpl
	// ----------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getDefaultSnapshotName()
	{
		return DEFAULT_SNAPSHOT_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ProfilingTraceImpl createTrace(Response response)
	{
		// For any other response type config stays null and the assertion fires when assertions
		// are enabled.
		GcTraceConfiguration config = null;
		if (response instanceof EnableGcStatisticResponse)
		{
			config = ((EnableGcStatisticResponse)response).getConfiguration();
		}
		else
		{
			assert false;
		}

		// The specification does not depend on config.
		GcTraceSpec spec = createSpecification(config);
		return new GcTraceImpl("GC Trace", spec, controller.getProfilingSession());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark,
	                                  long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot)
	{
		if (snapshotFactory == null) snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName=resourceName.addElement(new SnapshotEndTag());
		// Delta snapshots take the since-last values. The id lists use their last n entries:
		// fullGcIds holding 5 ids with 2 full collections since the last snapshot gives subList(3,
		// 5). Sublists are views backed by the live lists.
		return snapshotFactory.createGcSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark, gcTraceConfig, gcType,
		    isDelta ? durationFullSinceLastSnapshotCreation : durationFull,
		    isDelta ? durationYoungSinceLastSnapshotCreation : durationYoung,
		    isDelta ? durationConcSinceLastSnapshotCreation : durationConc,
		    isDelta ? maxDurationFullSinceLastSnapshotCreation : maxDurationFull,
		    isDelta ? maxDurationYoungSinceLastSnapshotCreation : maxDurationYoung,
		    isDelta ? maxDurationConcSinceLastSnapshotCreation : maxDurationConc,
		    isDelta ? nrGcsFullSinceLastSnapshotCreation : nrGcsFull,
		    isDelta ? nrGcsYoungSinceLastSnapshotCreation : nrGcsYoung,
		    isDelta ? nrGcsConcSinceLastSnapshotCreation : nrGcsConc,
		    isDelta ? minGcIdSinceLastSnapshotCreation : minGcId,
		    isDelta ? maxGcIdSinceLastSnapshotCreation : maxGcId,
		    isDelta ? fullGcIds.subList(fullGcIds.size() - nrGcsFullSinceLastSnapshotCreation, fullGcIds.size()) : fullGcIds,
		    isDelta ? concGcIds.subList(concGcIds.size() - nrGcsConcSinceLastSnapshotCreation, concGcIds.size()) : concGcIds,
		    startTimestamp, endTimestamp, isVirtual, (GcSnapshot) parentSnapshot);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void resetCollectionState()
	{
		// Full reset: lifetime and since-last counters, id lists, the superclass timestamps and
		// the configuration. The next event fixes gcType again.
		gcType = null;
		durationFull = 0;
		durationYoung = 0;
		durationConc = 0;
		maxDurationFull = 0;
		maxDurationYoung = 0;
		maxDurationConc = 0;
		nrGcsFull = 0;
		nrGcsYoung = 0;
		nrGcsConc = 0;
		minGcId = Long.MAX_VALUE;
		maxGcId = 0;
		fullGcIds.clear();
		concGcIds.clear();
		resetStateAfterSnapshotCreation();
		startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		gcTraceConfig = null;
	}

	/**
	 * Leaves the lifetime values and the id lists intact.
	 */
	private void resetStateAfterSnapshotCreation()
	{
		durationFullSinceLastSnapshotCreation = 0;
		durationYoungSinceLastSnapshotCreation = 0;
		durationConcSinceLastSnapshotCreation = 0;
		maxDurationFullSinceLastSnapshotCreation = 0;
		maxDurationYoungSinceLastSnapshotCreation = 0;
		maxDurationConcSinceLastSnapshotCreation = 0;
		nrGcsFullSinceLastSnapshotCreation = 0;
		nrGcsYoungSinceLastSnapshotCreation = 0;
		nrGcsConcSinceLastSnapshotCreation = 0;
		minGcIdSinceLastSnapshotCreation = Long.MAX_VALUE;
		maxGcIdSinceLastSnapshotCreation = 0;
	}

	//~ Further methods
	// ---------------------------------------------------------------------------

	private GcTraceSpec createSpecification(GcTraceConfiguration config)
	{
		// The configuration is not used; an empty specification is returned.
		GcTraceSpec spec = new GcTraceSpec();
		return spec;
	}

	private void updateStatisticsFull(long durationToAdd, long gcId)
	{
		// Lifetime totals go to the trace first; the since-last twins follow.
		nrGcsFull++;
		fullGcIds.add(gcId);
		durationFull += durationToAdd;
		maxDurationFull = Math.max(maxDurationFull, durationToAdd);

		((GcTraceImpl)trace).setNrGcsFull(nrGcsFull);
		((GcTraceImpl)trace).setDurationFull(durationFull);
		((GcTraceImpl)trace).setMaxDurationFull(maxDurationFull);

		nrGcsFullSinceLastSnapshotCreation++;
		durationFullSinceLastSnapshotCreation += durationToAdd;
		maxDurationFullSinceLastSnapshotCreation = Math.max(maxDurationFullSinceLastSnapshotCreation, durationToAdd);
	}

	private void updateStatisticsYoung(long durationToAdd)
	{
		// Same pattern as the full case, but without an id list.
		nrGcsYoung++;
		durationYoung += durationToAdd;
		maxDurationYoung = Math.max(maxDurationYoung, durationToAdd);

		((GcTraceImpl)trace).setNrGcsYoung(nrGcsYoung);
		((GcTraceImpl)trace).setDurationYoung(durationYoung);
		((GcTraceImpl)trace).setMaxDurationYoung(maxDurationYoung);

		nrGcsYoungSinceLastSnapshotCreation++;
		durationYoungSinceLastSnapshotCreation += durationToAdd;
		maxDurationYoungSinceLastSnapshotCreation = Math.max(maxDurationYoungSinceLastSnapshotCreation, durationToAdd);
	}

	private void updateStatisticsConc(long durationToAdd, long maxPause, long gcId)
	{
		nrGcsConc++;
		concGcIds.add(gcId);
		durationConc += durationToAdd;
		// The max tracks the longest pause passed in, not the cycle duration.
		maxDurationConc = Math.max(maxDurationConc, maxPause);

		((GcTraceImpl)trace).setNrGcsConc(nrGcsConc);
		((GcTraceImpl)trace).setDurationConc(durationConc);
		((GcTraceImpl)trace).setMaxDurationConc(maxDurationConc);

		nrGcsConcSinceLastSnapshotCreation++;
		durationConcSinceLastSnapshotCreation += durationToAdd;
		maxDurationConcSinceLastSnapshotCreation = Math.max(maxDurationConcSinceLastSnapshotCreation, maxPause);
	}

	/**
	 * Turns off the collector-type consistency assertion for all instances.
	 */
	public static void enableTestMode()
	{
		isTest = true;
	}

}
