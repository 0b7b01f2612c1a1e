/*
 * Wraps one synchronization snapshot as a controller that hands out the statistic and tree
 * controllers derived from it. Every getter passes a creation element and a blocked/blocking flag
 * to one private helper. The helper rewrites this controller's own resource name into the name of
 * the requested view and asks ResourceControllerUtils for the controller under that name. The
 * views therefore sit beside this controller, not below it: their names start from the snapshot's
 * name followed by a switch element. The snapshot itself is kept only so getSnapshot can return
 * it.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateSynchronizationSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateWaitingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateWaitingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.SynchronizationSnapshotController;
import com.sap.jvm.profiling.controller.model.synchronization.WaitingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.WaitingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.synchronization.SynchronizationSnapshot;

import java.io.IOException;

/**
 * Implementation of the {@link SynchronizationSnapshotController} interface.
 */
public final class SynchronizationSnapshotControllerImpl
		extends AbstractSnapshotController<SynchronizationSnapshot> implements
		SynchronizationSnapshotController {

	/**
	 * The snapshot this controller was created for. It is set once in the constructor and
	 * afterwards only read, by getSnapshot.
	 */
	private final SynchronizationSnapshot snapshot;

	/**
	 * Names this controller by appending CreateSynchronizationSnapshotController to the snapshot's
	 * resource name. The resource handler matches that suffix in canHandle, and
	 * getResourceControllerImpl strips it off again. Package-private, so instances come from the
	 * resource handler in this package.
	 */
	SynchronizationSnapshotControllerImpl(SynchronizationSnapshot snapshot) {
		super(snapshot.asResourceName().addElement(
				new CreateSynchronizationSnapshotController()));
		this.snapshot = snapshot;
	}

	/**
	 * The helper returns a raw ResourceController, which is cast here to the implementation class.
	 * If a resource of another type were registered under that name, this cast would throw
	 * ClassCastException.
	 */
	public BlockedThreadIdStatisticController getBlockedThreadIdStatisticController()
			throws IOException {
		return (BlockedThreadIdStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedThreadIdStatisticController(), true);
	}

	/**
	 * Same request as the blocked variant, but passes false, so the view's name gets
	 * SwitchToBlocking instead of SwitchToBlocked.
	 */
	public BlockingThreadIdStatisticController getBlockingThreadIdStatisticController()
			throws IOException {
		return (BlockingThreadIdStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockingThreadIdStatisticController(), false);
	}

	public BlockedThreadNameStatisticController getBlockedThreadNameStatisticController()
			throws IOException {
		return (BlockedThreadNameStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedThreadNameStatisticController(), true);
	}

	public BlockingThreadNameStatisticController getBlockingThreadNameStatisticController()
			throws IOException {
		return (BlockingThreadNameStatisticController) getResourceControllerImpl(
				new CreateBlockingThreadNameStatisticController(), false);
	}

	/**
	 * Waiting statistics are requested with true, so their names carry SwitchToBlocked, just like
	 * the blocked views.
	 */
	public WaitingThreadIdStatisticController getWaitingThreadIdStatisticController()
			throws IOException {
		return (WaitingThreadIdStatisticControllerImpl) getResourceControllerImpl(
				new CreateWaitingThreadIdStatisticController(), true);
	}

	public WaitingThreadNameStatisticController getWaitingThreadNameStatisticController()
			throws IOException {
		return (WaitingThreadNameStatisticControllerImpl) getResourceControllerImpl(
				new CreateWaitingThreadNameStatisticController(), true);
	}

	/**
	 * The annotation slot is stored in the creation element, so each slot value produces a
	 * different resource name and hence its own controller.
	 */
	public BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatisticController(
			int annotationSlot) throws IOException {
		return (BlockedThreadAnnotationStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedThreadAnnotationStatisticController(
						annotationSlot), true);
	}

	public BlockedCalledMethodStatisticController getBlockedCalledMethodStatisticController()
			throws IOException {
		return (BlockedCalledMethodStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedCalledMethodStatisticController(), true);
	}

	public BlockingCalledMethodStatisticController getBlockingCalledMethodStatisticController()
			throws IOException {
		return (BlockingCalledMethodStatisticController) getResourceControllerImpl(
				new CreateBlockingCalledMethodStatisticController(), false);
	}

	public BlockedCalledMethodTreeController getBlockedCalledMethodTreeController()
			throws IOException {
		return (BlockedCalledMethodTreeControllerImpl) getResourceControllerImpl(
				new CreateBlockedCalledMethodTreeController(), true);
	}

	public BlockingCalledMethodTreeController getBlockingCalledMethodTreeController()
			throws IOException {
		return (BlockingCalledMethodTreeControllerImpl) getResourceControllerImpl(
				new CreateBlockingCalledMethodTreeController(), false);
	}

	public BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatisticController()
			throws IOException {
		return (BlockedCalledThreadIdStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedCalledThreadIdStatisticController(), true);
	}

	public BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatisticController()
			throws IOException {
		return (BlockedCalledThreadNameStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedCalledThreadNameStatisticController(), true);
	}

	/**
	 * The method filters become part of the creation element, so the requested view is tied to
	 * this particular filter set.
	 */
	public BlockedCalledFilterStatisticController getBlockedCalledFilterStatisticController(
			MethodFilter[] methodFilters) throws IOException {
		return (BlockedCalledFilterStatisticController) getResourceControllerImpl(
				new CreateBlockedCalledFilterStatisticController(methodFilters),
				true);
	}

	public BlockedCalledFilterTreeController getBlockedCalledFilterTreeController(
			MethodFilter[] methodFilters) throws IOException {
		return (BlockedCalledFilterTreeControllerImpl) getResourceControllerImpl(
				new CreateBlockedCalledFilterTreeController(methodFilters),
				true);
	}

	public BlockedMonitorStatisticController getBlockedMonitorStatisticController()
			throws IOException {
		return (BlockedMonitorStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedMonitorStatisticController(), true);
	}

	/**
	 * Monitor and reentrant-lock statistics each come in a blocked (true) and a blocking (false)
	 * form. The two forms differ only in the switch element added to the name.
	 */
	public BlockingMonitorStatisticController getBlockingMonitorStatisticController()
			throws IOException {
		return (BlockingMonitorStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockingMonitorStatisticController(), false);
	}

	public BlockedReentrantLockStatisticController getBlockedReentrantLockStatisticController()
			throws IOException {
		return (BlockedReentrantLockStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockedReentrantLockStatisticController(), true);
	}

	public BlockingReentrantLockStatisticController getBlockingReentrantLockStatisticController()
			throws IOException {
		return (BlockingReentrantLockStatisticControllerImpl) getResourceControllerImpl(
				new CreateBlockingReentrantLockStatisticController(), false);
	}

	/**
	 * Releases nothing. The controller holds only the snapshot reference, which it neither closes
	 * nor clears.
	 */
	@Override
	public void close() {
	}

	public SynchronizationSnapshot getSnapshot() {
		return this.snapshot;
	}

	/**
	 * Builds the name of a sibling view and resolves it. Example: for snapshot name S,
	 * getResourceName() is S + CreateSynchronizationSnapshotController. Stripping the last element
	 * gives S. With blocked=true and CreateBlockedThreadIdStatisticController, the result is S +
	 * SwitchToBlocked + CreateBlockedThreadIdStatisticController. This controller's own name is
	 * passed along as the parent. Raw types are suppressed because the returned ResourceController
	 * carries no type arguments.
	 */
	@SuppressWarnings("rawtypes")
	private ResourceController getResourceControllerImpl(
			ResourceNameElement toAdd, boolean blocked) throws IOException {
		ResourceName parent = getResourceName();
		// Stripping first is needed; otherwise this controller's creation element would remain
		// inside the view's name.
		ResourceName tmpName = parent.stripLastElement();
		if (blocked) {
			tmpName = tmpName.addElement(new SwitchToBlocked());
		} else {
			tmpName = tmpName.addElement(new SwitchToBlocking());
		}
		// The creation element goes after the switch, so it applies to the blocked or blocking
		// form of the snapshot name.
		tmpName = tmpName.addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}

}
