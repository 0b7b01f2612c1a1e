/*
 * Controller for one method parameter snapshot, from which controllers for its statistics and time
 * series are opened. Its own resource name is the snapshot's name plus a
 * create-snapshot-controller element. Each getter swaps that last element for a different create
 * element and resolves the result through ResourceControllerUtils, passing this controller's name
 * as parent.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterSnapshotController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;

public final class MethodParameterSnapshotControllerImpl extends AbstractSnapshotController<MethodParameterSnapshot> implements MethodParameterSnapshotController {
	
	private final MethodParameterSnapshot snapshot;
	
	/**
	 * Package-private, so instances come from this package rather than from outside callers.
	 */
	MethodParameterSnapshotControllerImpl(MethodParameterSnapshot snapshot) {
		super(snapshot.asResourceName().addElement(new Elements.CreateMethodParameterSnapshotController()));
		this.snapshot = snapshot;
	}
	
	@Override
	public MethodParameterSnapshot getSnapshot() {
		return snapshot;
	}

	@Override
	public MethodParameterStatisticControllerImpl getMethodParameterStatisticController() throws IOException {
		// The resolved controller is cast to the concrete implementation type, not just the
		// interface.
		return (MethodParameterStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
	}

	@Override
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationKeySlot) throws IOException {
		// The slot is stored in the name element, so each annotation slot gives a distinct
		// resource name.
		return (ThreadAnnotationStatisticController) getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationKeySlot));
	}

	@Override
	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException {
		return (ThreadIdStatisticController) getResourceControllerImpl(new Elements.CreateThreadIdStatisticController());
	}

	@Override
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
		return (ThreadNameStatisticController) getResourceControllerImpl(new Elements.CreateThreadNameStatisticController());
	}

	@Override
	public TimeSeriesController getTimeSeriesController() throws IOException {
		return (TimeSeriesController) getResourceControllerImpl(new Elements.CreateTimeSeriesController());
	}

	@Override
	public void close()	{
	}
	
	private ResourceController getResourceControllerImpl(ResourceNameElement resourceNameElementToAdd) throws IOException {
		ResourceName parentResourceName = getResourceName();
		// For example snapshot/CreateMethodParameterSnapshotController becomes
		// snapshot/CreateThreadIdStatisticController, a sibling name under the same snapshot.
		ResourceName resourceName = parentResourceName.stripLastElement().addElement(resourceNameElementToAdd);
		return ResourceControllerUtils.getResourceController(parentResourceName, resourceName);
	}
}
