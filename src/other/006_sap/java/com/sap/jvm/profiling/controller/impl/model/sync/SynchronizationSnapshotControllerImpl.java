/*
 * Gives access to the analysis views of one synchronization snapshot, fetching each view as a
 * resource controller under the snapshot's resource name. Every getter passes a view-specific
 * creation element and a flag to one private helper. The Blocking views pass false, and all other
 * views pass true, including the waiting, annotation, called-thread and filter views. The helper
 * strips this controller's own last name element to get back to the snapshot name, adds a switch
 * element for the blocked or blocking side, appends the creation element and resolves the result
 * with this controller's name as parent. Each getter casts the result to the interface or
 * implementation type it declares.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationSnapshotController;
import com.sap.jvm.profiling.controller.model.sync.WaitingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.WaitingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;

import java.io.IOException;

public final class SynchronizationSnapshotControllerImpl 
		extends AbstractSnapshotController<SynchronizationSnapshot> 
		implements SynchronizationSnapshotController {

	/**
	 * Kept only for getSnapshot; the getters build on the resource name passed to the base class,
	 * not on this field.
	 */
	private final SynchronizationSnapshot snapshot;

	/**
	 * Package-private. The name given to the base class is the snapshot name plus the
	 * controller-creation element, the same name the model requests and the resource handler
	 * matches. Because of this, the helper can strip the last element and get the snapshot name
	 * back.
	 */
	SynchronizationSnapshotControllerImpl(SynchronizationSnapshot snapshot) {
		super(snapshot.asResourceName().addElement(new Elements.CreateSynchronizationSnapshotController()));
		this.snapshot = snapshot;
	}
 
	/**
	 * Blocked-side view; the true flag puts its creation element after a switch-to-blocked
	 * element.
	 */
	public BlockedThreadIdStatisticController getBlockedThreadIdStatisticController() throws IOException {
		return (BlockedThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadIdStatisticController(), true);
	}

	/**
	 * Blocking-side counterpart of the view above; the false flag selects the switch-to-blocking
	 * element instead.
	 */
	public BlockingThreadIdStatisticController getBlockingThreadIdStatisticController() throws IOException {
		return (BlockingThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingThreadIdStatisticController(), false);
	}

	public BlockedThreadNameStatisticController getBlockedThreadNameStatisticController() throws IOException {
		return (BlockedThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadNameStatisticController(), true);
	}

	public BlockingThreadNameStatisticController getBlockingThreadNameStatisticController() throws IOException {
		return (BlockingThreadNameStatisticController) getResourceControllerImpl(new Elements.CreateBlockingThreadNameStatisticController(), false);
	}

	/**
	 * The waiting views have no side of their own and are resolved on the blocked side.
	 */
	public WaitingThreadIdStatisticController getWaitingThreadIdStatisticController() throws IOException {
		return (WaitingThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateWaitingThreadIdStatisticController(), true);
	}

	public WaitingThreadNameStatisticController getWaitingThreadNameStatisticController() throws IOException {
		return (WaitingThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateWaitingThreadNameStatisticController(), true);
	}

	/**
	 * The annotation slot travels inside the creation element, so each slot is requested under its
	 * own resource name.
	 */
	public BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatisticController(int annotationSlot) throws IOException {
		return (BlockedThreadAnnotationStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadAnnotationStatisticController(annotationSlot), true);
	}

	public BlockedCalledMethodStatisticController getBlockedCalledMethodStatisticController() throws IOException {
		return (BlockedCalledMethodStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledMethodStatisticController(), true);
	}

	public BlockingCalledMethodStatisticController getBlockingCalledMethodStatisticController() throws IOException {
		return (BlockingCalledMethodStatisticController) getResourceControllerImpl(new Elements.CreateBlockingCalledMethodStatisticController(), false);
	}

	public BlockedCalledMethodTreeController getBlockedCalledMethodTreeController() throws IOException {
		return (BlockedCalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledMethodTreeController(), true);
	}

	public BlockingCalledMethodTreeController getBlockingCalledMethodTreeController() throws IOException {
		return (BlockingCalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingCalledMethodTreeController(), false);
	}

	public BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatisticController() throws IOException {
		return (BlockedCalledThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledThreadIdStatisticController(), true);
	}

	public BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatisticController() throws IOException {
		return (BlockedCalledThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledThreadNameStatisticController(), true);
	}

	/**
	 * The filters go into the creation element and so become part of the requested resource name;
	 * this view and the filter tree below are both on the blocked side.
	 */
	public BlockedCalledFilterStatisticController getBlockedCalledFilterStatisticController(final MethodFilter[] filters) throws IOException {
		return (BlockedCalledFilterStatisticController) getResourceControllerImpl(new Elements.CreateBlockedCalledFilterStatisticController(filters), true);
	}

	public BlockedCalledFilterTreeController getBlockedCalledFilterTreeController(MethodFilter[] filters) throws IOException {
		return (BlockedCalledFilterTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledFilterTreeController(filters), true);
	}

	public BlockedMonitorStatisticController getBlockedMonitorStatisticController() throws IOException {
		return (BlockedMonitorStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedMonitorStatisticController(), true);
	}

	public BlockingMonitorStatisticController getBlockingMonitorStatisticController() throws IOException {
		return (BlockingMonitorStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingMonitorStatisticController(), false);
	}

	public BlockedReentrantLockStatisticController getBlockedReentrantLockStatisticController() throws IOException {
		return (BlockedReentrantLockStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedReentrantLockStatisticController(), true);
	}

	public BlockingReentrantLockStatisticController getBlockingReentrantLockStatisticController() throws IOException {
		return (BlockingReentrantLockStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingReentrantLockStatisticController(), false);
	}

	/**
	 * The time series views follow the same split: blocked here with true, blocking below with
	 * false.
	 */
	public BlockedTimeSeriesController getBlockedTimeSeriesController() throws IOException {
		return (BlockedTimeSeriesController) getResourceControllerImpl(new Elements.CreateBlockedTimeSeriesController(), true);
	}

	public BlockingTimeSeriesController getBlockingTimeSeriesController() throws IOException {
		return (BlockingTimeSeriesController) getResourceControllerImpl(new Elements.CreateBlockingTimeSeriesController(), false);
	}

	/**
	 * This controller holds nothing of its own, so closing it has no effect, and the views
	 * obtained through it stay as they are.
	 */
	@Override
	public void close() {
		// nothing to do here at the moment
	}

	public SynchronizationSnapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * Example: this controller's name is snapshot S followed by the controller-creation element,
	 * so a blocked request resolves S, switch-to-blocked, toAdd.
	 */
	private ResourceController getResourceControllerImpl(ResourceNameElement toAdd,	boolean blocked) throws IOException {
		ResourceName parent = getResourceName();
		// Drops the controller-creation element added in the constructor, leaving the snapshot's
		// own name.
		ResourceName tmpName = parent.stripLastElement();
		if (blocked) {
			tmpName = tmpName.addElement(new SwitchToBlocked());
		} else {
			tmpName = tmpName.addElement(new SwitchToBlocking());
		}
		tmpName = tmpName.addElement(toAdd);
		// The unstripped name of this controller goes along as the parent of the requested name.
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}
	
}
