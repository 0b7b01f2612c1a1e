/*
 * Base for GC controllers that read garbage-collection data from the GC snapshot registered under
 * the controller's resource name, and that hand out time-series controllers addressed by extending
 * the controller's base name.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;

public abstract class AbstractGcController<T extends ResourceController<M>, M extends TypedModel> extends AbstractTypedController<M> implements
		GcController<T> {

	public AbstractGcController(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	/**
	 * Each call makes its own progress reporter and finishes it once the snapshot returns the
	 * statistics for the requested ids.
	 */
	public GcStatistic[] getGcInformation(long[] gcIds) {
		ProgressReporter reporter = new ProgressReporter();
		GcStatistic[] result = getSnapshot().getGcInfos(gcIds, reporter);
		reporter.finish();
		return result;
	}

	/**
	 * Wraps the id in a one-element array and returns the first result.
	 */
	public GcStatistic getGcInformation(long gcId) {
		return getGcInformation(new long[] { gcId })[0];
	}

	public long getFirstGcId() {
		return getSnapshot().getFirstGcId();
	}

	public long getLastGcId() {
		return getSnapshot().getLastGcId();
	}

	public GcType getGcType() {
		return getSnapshot().getGcType();
	}

	/**
	 * Looked up anew on each call through the session's snapshot resource manager; the cast
	 * expects the snapshot under this name to be a GC snapshot.
	 */
	protected GcSnapshot getSnapshot() {
		GcSnapshot snapshot = (GcSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(
				getResourceName());
		return snapshot;
	}
	
	@SuppressWarnings("unchecked")
	public GcTimeSeriesController getSelectedTimeSeriesController(GcTimeSeriesSelection timeSeries)
			throws IOException {
		ResourceName parent = getParentName();
		ResourceName name = getBaseName();
		// A null selection leaves the name without a selection element.
		if (timeSeries != null) {
			name = name.addElement(new SelectTimeSeriesElement(timeSeries));
		}
		// The create element is always appended last, after any selection element, and the
		// controller is resolved under this controller's parent name.
		name = name.addElement(new Elements.CreateTimeSeriesController());
		return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
}
