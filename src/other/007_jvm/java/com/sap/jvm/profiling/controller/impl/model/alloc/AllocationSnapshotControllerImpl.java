/*
 * Leads from one allocation snapshot to its analysis views. Each getter builds a resource-name
 * element for one kind of view and obtains the matching controller through
 * ResourceControllerUtils, casting it to the requested interface. This controller's own resource
 * name is the snapshot's name plus a CreateAllocationSnapshotController element, and
 * getResourceControllerImpl swaps that last element for the view's element, so every view sits
 * beside this controller under the snapshot's name. Filtered views and thread-annotation views
 * carry their filters or slot inside the element, so different arguments give different resource
 * names.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of <code>AllocationSnapshotController</code>.
 */
public final class AllocationSnapshotControllerImpl extends AbstractSnapshotController<AllocationSnapshot> implements AllocationSnapshotController {

	/**
	 * Creates a new <code>AllocationSnapshotControllerImpl</code> instance.
	 * 
	 * @param snapshot
	 *            the allocation snapshot
	 */
	AllocationSnapshotControllerImpl(AllocationSnapshot snapshot){
		// The name is built the same way as in AllocationModelImpl.getSnapshotController, which
		// asks the resource manager for this controller under that name.
		super(snapshot.asResourceName().addElement(new Elements.CreateAllocationSnapshotController()));
		this.snapshot = snapshot;
	}

	@Override
	public CalledMethodTreeController getCalledMethodTreeController() throws IOException {
		return (CalledMethodTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodTreeController());	
	}

	@Override
	public ClassStatisticController getClassStatisticController() throws IOException {
		return (ClassStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateClassStatisticController());
	}

	@Override
	public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
		return (CalledMethodStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController());
	}

	/**
	 * The filters are stored in the element, so each filter array yields its own resource name and
	 * controller.
	 */
	@Override
	public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException {
		return (CalledFilterStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters));
	}

	@Override
	public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException {
		return (CalledFilterTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters));
	}

	@Override
	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException {
		return (ThreadIdStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateThreadIdStatisticController());
	}

	@Override
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
		return (ThreadNameStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateThreadNameStatisticController());
	}

	/**
	 * The annotation slot is part of the element, giving one controller per slot.
	 */
	@Override
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot) throws IOException {
		return (ThreadAnnotationStatisticController)getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot));
	}

	@Override
	public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException {
		return (MethodParameterStatisticController)getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
	}

	@Override
	public TimeSeriesController getTimeSeriesController() throws IOException {
		return (TimeSeriesController)getResourceControllerImpl(new Elements.CreateTimeSeriesController());
	}

	/**
	 * Holds no resources of its own, so closing does nothing.
	 */
	@Override
	public void close(){
		// nothing to close
	}

	@Override
	public AllocationSnapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * Gets (if necessary creates) the <code>ResourceController</code> for
	 * the given <code>ResourceNameElement</code>. The given element replaces
	 * the last element of the Resource Name of this Controller.
	 * 
	 * @param toAdd the <code>ResourceNameElement</code>
	 * @return the ResourceController
	 * @throws IOException An I/O Exception occured
	 */
	private ResourceController getResourceControllerImpl(ResourceNameElement toAdd) throws IOException{
		ResourceName parent = getResourceName();
		// For a snapshot named AllocationSnapshotElement then SnapshotEndTag, this controller's
		// name ends in CreateAllocationSnapshotController; stripping it and adding
		// CreateClassStatisticController gives the class-statistic view's name, and the parent
		// name is passed along with it.
		ResourceName resourceName = parent.stripLastElement().addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, resourceName);
	}

	/**
	 * The snapshot this controller was created for, returned by getSnapshot.
	 */
	private final AllocationSnapshot snapshot;
}
