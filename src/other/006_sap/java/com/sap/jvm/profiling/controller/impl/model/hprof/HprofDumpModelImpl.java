/*
 * Turns the heap-dump events of a profiling session into heap-dump snapshots. A HprofDumpResponse
 * enables the trace and seeds its properties. Each HprofDumpStart is kept in lastStart, and write
 * and addon events update the size, object count and addon size on the trace's properties.
 * HprofDumpEnd builds the final properties from the kept start event and the end event, then
 * creates the snapshot. When allocations are traced with object IDs, it also adds an associated
 * allocation snapshot under the dump's snapshot controller. A start must come before its end,
 * because the end handler reads lastStart.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.HprofDumpTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class HprofDumpModelImpl extends
		AbstractModelImpl<HprofDumpSnapshot> implements HprofDumpEventHandler,
		HprofDumpModel, SnapshotMarkerHandler {
	/**
	 * Returned by getDefaultSnapshotName.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n
			.___2("Heap Dump");
	/**
	 * Latest properties, built either from the enable response or from a start/end pair;
	 * createSnapshot passes this field into each snapshot it builds, so the handlers must set it
	 * first.
	 */
	private HprofDumpProperties properties;
	/**
	 * Start event of the most recent dump, replaced on each start; the end handler takes the
	 * snapshot name and the start half of the properties from it.
	 */
	private HprofDumpStart lastStart;

	public HprofDumpModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.HPROF_DUMP, controller);
	}

	/**
	 * Appends a CreateHprofDumpSnapshotController element to the snapshot's resource name and asks
	 * the resource manager for it; HprofDumpSnapshotControllerResourceHandler handles names ending
	 * in that element. An IOException is logged and null is returned, and the reporter is finished
	 * in both cases, so callers must check for null.
	 */
	public HprofDumpSnapshotController getSnapshotController(
			final HprofDumpSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(
				new Elements.CreateHprofDumpSnapshotController());
		ResourceManager manager = name.getResourceManager();
		HprofDumpSnapshotController result = null;
		final ProgressReporter reporter = new ProgressReporter();
		try {
			result = (HprofDumpSnapshotController) manager.get(name, reporter);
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
		// The cast means any response other than a HprofDumpResponse throws ClassCastException;
		// the trace's force-GC flag comes from these properties.
		HprofDumpProperties props = new HprofDumpProperties(
				(HprofDumpResponse) response);
		return new HprofDumpTraceImpl("Heap Dump", props,
				props.forceGcRequested(), controller.getProfilingSession());
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int snapshotId) {
		return new HprofDumpSnapshotElement(snapshotId);
	}

	@Override
	protected Snapshot createSnapshot(int snapshotId, String name,
			Bookmark startBookmark, Bookmark endBookmark, long startTimestamp,
			long endTimestamp, boolean isVirtual, boolean isDelta,
			Snapshot parentSnapshot) {
		// The factory is fetched from the session on the first call and reused after that.
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller
					.getProfilingSession());
		}
		HprofDumpSnapshotElement snapshotElement = new HprofDumpSnapshotElement(
				snapshotId);
		ResourceName resourceName = controller.getProfilingSession()
				.getResourceManager().createResourceName(snapshotElement);
		// The snapshot's resource name is its snapshot element followed by a SnapshotEndTag.
		resourceName = resourceName.addElement(new SnapshotEndTag());
		return snapshotFactory.createHprofDumpSnapshot(snapshotId, resourceName,
				name, startBookmark, endBookmark, properties, startTimestamp,
				endTimestamp, isVirtual);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id,
			ResourceName resourceName, String name, Snapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws IOException {
		// This variant is unsupported, so any call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void resetCollectionState() {
	}

	public boolean handle(SnapshotMarkerResponse event) {
		// Returns false for every snapshot marker.
		return false;
	}

	public void handle(HprofDumpResponse response) {
		// The enable response is handled first because it may create the trace; properties are
		// attached only when a trace exists.
		handleEnableResponse(response);
		if (trace != null) {
			properties = new HprofDumpProperties(response);
			((HprofDumpTraceImpl) trace).setProperties(properties);
		}
	}

	public void handle(HprofDumpStart event) {
		lastStart = event;
	}

	public void handle(HprofDumpEnd event) {
		// Assumes that a start event was seen and that a trace exists, because both are
		// dereferenced without checks.
		properties = new HprofDumpProperties(lastStart, event);
		((HprofDumpTraceImpl) trace).setProperties(properties);
		// The snapshot takes its name from the start event and is stamped with the dump's end
		// time.
		Snapshot snp = createSnapshotInternal(lastStart.getName(), false,
				event.getEndTime(), true);
		AllocationModel allocModel = controller.getModelController()
				.getAllocationModel();
		if (snp != null && allocModel != null) {
			AllocationTraceConfiguration config = allocModel.getConfig();
			// The associated allocation snapshot is made only for WITH_OBJECT_IDS tracing. Its
			// parent is the dump's controller resource name.
			if (config != null
					&& config.getType() == AllocationTraceType.WITH_OBJECT_IDS) {
				String name = I18n
						.__("Name for an associated allocation snapshot for a hprof dump",
								"Associated Allocations");
				ResourceController<?> snpController = getSnapshotController((HprofDumpSnapshot) snp);
				// Null means the controller lookup failed and was already logged; in that case no
				// allocation snapshot is made.
				if (snpController != null) {
					allocModel.createSnapshotWithParent(
							snpController.getResourceName(), name,
							event.getEndTime(), false);
				}
			}
		}
	}

	public void handle(HprofDumpWrite event) {
		// The byte and object counts are running totals (export subtracts the previous value), so
		// overwriting the properties keeps the latest total.
		long size = event.getWrittenBytes();
		long nrOfObjects = event.getDumpedObjects();
		((HprofDumpTraceImpl) trace).getProperties().setSize(size);
		((HprofDumpTraceImpl) trace).getProperties().setNrOfObjects(
				nrOfObjects);
	}

	public void handle(HprofDumpWriteAddon event) {
		long addonSize = event.getWrittenBytes();
		((HprofDumpTraceImpl) trace).getProperties().setAddonSize(addonSize);
	}

	/**
	 * Seeks are ignored here; they only matter when exportToHprofFile replays the events into a
	 * file.
	 */
	public void handle(HprofDumpSeek event) {
	}

}
