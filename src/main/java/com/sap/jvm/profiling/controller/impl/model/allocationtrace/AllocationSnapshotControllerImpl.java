/*
 * Gives access to the views of one allocation snapshot by naming each view as a resource and
 * fetching it through ResourceControllerUtils. The controller's own resource name is the
 * snapshot's name plus a CreateAllocationSnapshotController element. Each getter swaps that last
 * element for the element of the wanted view, so the views sit directly under the snapshot's name,
 * and this controller's name is handed over as their parent. The resource handler in this package
 * rebuilds the controller from such a name by stripping the same element and finding the snapshot
 * in the store.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateAllocationSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateClassStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateMethodParameterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.allocationtrace.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

final public class AllocationSnapshotControllerImpl extends
		AbstractSnapshotController<AllocationSnapshot> implements
		AllocationSnapshotController {

	
	/**
	 * The snapshot whose resource name this controller's name is built from; it is set once in the
	 * constructor and returned by getSnapshot.
	 */
	private final AllocationSnapshot snapshot;
	
	
	/**
	 * Package-private, so instances are made inside this package, for example by the resource
	 * handler after it finds the snapshot in the store.
	 */
	AllocationSnapshotControllerImpl(AllocationSnapshot snapshotArg) {
		// The name has to end in CreateAllocationSnapshotController. getResourceControllerImpl
		// strips exactly one trailing element, and the handler matches and strips that same
		// element.
		super(snapshotArg.asResourceName().addElement(new CreateAllocationSnapshotController()));
		this.snapshot = snapshotArg;
	}


	@Override
	public CalledMethodTreeController getCalledMethodTreeController()
			throws IOException {
		// The result is cast to the Impl class, so a resource of another type under this name
		// fails with a ClassCastException rather than returning null.
		return (CalledMethodTreeControllerImpl)getResourceControllerImpl(new CreateCalledMethodTreeController());
	}


	@Override
	public ClassStatisticController getClassStatisticController()
			throws IOException {
		return (ClassStatisticControllerImpl)getResourceControllerImpl(new CreateClassStatisticController());
	}


	@Override
	public CalledMethodStatisticControllerImpl getCalledMethodStatisticController()
			throws IOException {
		return (CalledMethodStatisticControllerImpl)getResourceControllerImpl(new CreateCalledMethodStatisticController());
	}


	@Override
	public CalledFilterStatisticController getCalledFilterStatisticController(
			MethodFilter[] filters) throws IOException {
		// The filters are carried inside the name element. Nothing here checks them for null or
		// for being empty.
		return (CalledFilterStatisticControllerImpl)getResourceControllerImpl(new CreateCalledFilterStatisticController(filters));
	}


	@Override
	public CalledFilterTreeController getCalledFilterTreeController(
			MethodFilter[] filters) throws IOException {
		return (CalledFilterTreeControllerImpl)getResourceControllerImpl(new CreateCalledFilterTreeController(filters));
	}


	@Override
	public ThreadIdStatisticController getThreadIdStatisticController()
			throws IOException {
		return (ThreadIdStatisticControllerImpl)getResourceControllerImpl(new CreateThreadIdStatisticController());
	}


	@Override
	public ThreadNameStatisticController getThreadNameStatisticController()
			throws IOException {
		return (ThreadNameStatisticControllerImpl)getResourceControllerImpl(new CreateThreadNameStatisticController());
	}


	@Override
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(
			int annotationSlot) throws IOException {
		// This getter casts to the interface type, unlike the getters above that cast to Impl
		// classes. annotationSlot is passed into the element without a range check.
		return (ThreadAnnotationStatisticController)getResourceControllerImpl(new CreateThreadAnnotationStatisticController(annotationSlot));
	}


	@Override
	public MethodParameterStatisticController getMethodParameterStatisticController()
			throws IOException {
		return (MethodParameterStatisticController)getResourceControllerImpl(new CreateMethodParameterStatisticController());
	}





	/**
	 * Releases nothing. The snapshot is only referenced here and is not closed.
	 */
	@Override
	public void close() {
	}
	
	
	@Override
	public AllocationSnapshot getSnapshot() {
		return this.snapshot;
	}




	/**
	 * Builds a sibling name and fetches its controller. Example: for snapshot name S, this
	 * controller is S + CreateAllocationSnapshotController. Stripping the last element gives S,
	 * and adding CreateClassStatisticController gives S + CreateClassStatisticController. This
	 * controller's own name is then passed in as the parent.
	 */
	private ResourceController getResourceControllerImpl(
			ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		ResourceName resourceName = parent.stripLastElement().addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, resourceName);
	}

}
