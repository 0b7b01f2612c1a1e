/*
 * Hands out the per-view controllers of one synchronization snapshot: thread, method, monitor,
 * lock, annotation and filter statistics, call trees and time series. Each getter passes a
 * view-specific creation element and a blocked-or-blocking choice to getResourceControllerImpl.
 * That method rewrites this controller's resource name and resolves the result through
 * ResourceControllerUtils, using this controller's name as parent. Blocked, waiting and
 * blocked-called views take the blocked branch, and blocking views take the blocking branch. Each
 * result is cast to the requested type, so resolution has to yield a controller of that type for
 * each element.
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

/**
 * The snapshot model controller implementation for synchronization time profiling
 * 
 */
public final class SynchronizationSnapshotControllerImpl extends
                                                         AbstractSnapshotController<SynchronizationSnapshot>
                                                        implements SynchronizationSnapshotController {

    /**
     * The snapshot this controller was created for; it stays fixed for the controller's lifetime.
     */
    private final SynchronizationSnapshot snapshot;

    /**
     * Constructor
     * 
     * @param snapshot The related snapshot
     */
    SynchronizationSnapshotControllerImpl(SynchronizationSnapshot snapshot) {
        // The controller's name is the snapshot's name plus the creation element, the same shape
        // the model builds in getSnapshotController; getResourceControllerImpl strips that last
        // element again.
        super(snapshot.asResourceName()
                .addElement(new Elements.CreateSynchronizationSnapshotController()));

        this.snapshot = snapshot;
    }

    /**
     * The controller holds nothing of its own to release.
     */
    @Override
    public void close() {
        // Nothing to do
    }

    @Override
    public SynchronizationSnapshot getSnapshot() {
        return this.snapshot;
    }

    @Override
    public BlockedThreadIdStatisticController getBlockedThreadIdStatisticController()
                                                                                    throws IOException {
        // Every call creates a fresh creation element and resolves again; true selects the blocked
        // switch element.
        return (BlockedThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadIdStatisticController(),
                                                                                  true);
    }

    @Override
    public BlockingThreadIdStatisticController getBlockingThreadIdStatisticController()
                                                                                      throws IOException {
        // false puts the blocking switch element into the name instead of the blocked one.
        return (BlockingThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingThreadIdStatisticController(),
                                                                                   false);
    }

    @Override
    public BlockedThreadNameStatisticController getBlockedThreadNameStatisticController()
                                                                                        throws IOException {
        // Thread-name statistics follow the same pattern as the thread-id ones, with a different
        // creation element.
        return (BlockedThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadNameStatisticController(),
                                                                                    true);
    }

    @Override
    public BlockingThreadNameStatisticController getBlockingThreadNameStatisticController()
                                                                                          throws IOException {
        return (BlockingThreadNameStatisticController) getResourceControllerImpl(new Elements.CreateBlockingThreadNameStatisticController(),
                                                                                 false);
    }

    @Override
    public WaitingThreadIdStatisticController getWaitingThreadIdStatisticController()
                                                                                     throws IOException {
        // Waiting statistics are resolved under the blocked switch element, like the blocked
        // views.
        return (WaitingThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateWaitingThreadIdStatisticController(),
                                                                                  true);
    }

    @Override
    public WaitingThreadNameStatisticController getWaitingThreadNameStatisticController()
                                                                                         throws IOException {
        // The name-based waiting view also uses the blocked switch.
        return (WaitingThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateWaitingThreadNameStatisticController(),
                                                                                    true);

    }

    @Override
    public BlockedThreadAnnotationStatisticController
            getBlockedThreadAnnotationStatisticController(int annotationSlot) throws IOException {
        // The annotation slot is stored in the creation element, so each slot resolves under its
        // own resource name.
        return (BlockedThreadAnnotationStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedThreadAnnotationStatisticController(annotationSlot),
                                                                                          true);
    }

    @Override
    public BlockedCalledMethodStatisticController getBlockedCalledMethodStatisticController()
                                                                                             throws IOException {
        return (BlockedCalledMethodStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledMethodStatisticController(),
                                                                                      true);
    }

    @Override
    public BlockingCalledMethodStatisticController getBlockingCalledMethodStatisticController()
                                                                                               throws IOException {
        return (BlockingCalledMethodStatisticController) getResourceControllerImpl(new Elements.CreateBlockingCalledMethodStatisticController(),
                                                                                   false);
    }

    @Override
    public BlockedCalledMethodTreeController getBlockedCalledMethodTreeController()
                                                                                   throws IOException {
        // Call trees use the same naming scheme as statistics; only the creation element differs.
        return (BlockedCalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledMethodTreeController(),
                                                                                 true);
    }

    @Override
    public BlockingCalledMethodTreeController getBlockingCalledMethodTreeController()
                                                                                     throws IOException {
        return (BlockingCalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockingCalledMethodTreeController(),
                                                                                  false);
    }

    @Override
    public BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatisticController()
                                                                                                 throws IOException {
        // Called-thread views exist only in blocked form here and always take the blocked branch.
        return (BlockedCalledThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledThreadIdStatisticController(),
                                                                                        true);
    }

    @Override
    public BlockedCalledThreadNameStatisticController
            getBlockedCalledThreadNameStatisticController() throws IOException {
        return (BlockedCalledThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledThreadNameStatisticController(),
                                                                                          true);
    }

    @Override
    public BlockedCalledFilterStatisticController
            getBlockedCalledFilterStatisticController(MethodFilter[] filters) throws IOException {
        // The filters are carried in the creation element, so the resulting name depends on the
        // given filter array.
        return (BlockedCalledFilterStatisticController) getResourceControllerImpl(new Elements.CreateBlockedCalledFilterStatisticController(filters),
                                                                                  true);
    }

    @Override
    public BlockedCalledFilterTreeController
            getBlockedCalledFilterTreeController(MethodFilter[] filters) throws IOException {
        // The filtered call tree uses the same filter-carrying element scheme as the filtered
        // statistic.
        return (BlockedCalledFilterTreeControllerImpl) getResourceControllerImpl(new Elements.CreateBlockedCalledFilterTreeController(filters),
                                                                                 true);
    }

    @Override
    public BlockedMonitorStatisticController getBlockedMonitorStatisticController()
                                                                                   throws IOException {
    	
    	// Monitor and reentrant lock views come in blocked and blocking pairs that differ only in
    	// the switch element and the creation element.
    	return (BlockedMonitorStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateBlockedMonitorStatisticController(),
                                                                                      true);
    }

    @Override
    public BlockingMonitorStatisticController getBlockingMonitorStatisticController()
                                                                                     throws IOException {
        return (BlockingMonitorStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateBlockingMonitorStatisticController(),
                                                                                       false);
    }

    @Override
    public BlockedReentrantLockStatisticController getBlockedReentrantLockStatisticController()
                                                                                               throws IOException {
        return (BlockedReentrantLockStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateBlockedReentrantLockStatisticController(),
                                                                                            true);
    }

    @Override
    public BlockingReentrantLockStatisticController getBlockingReentrantLockStatisticController()
                                                                                                 throws IOException {
        return (BlockingReentrantLockStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateBlockingReentrantLockStatisticController(),
                                                                                             false);
    }

    @Override
    public BlockedTimeSeriesController getBlockedTimeSeriesController() throws IOException {
        // The blocked time series is resolved with the blocked switch, and its blocking
        // counterpart below with the blocking switch.
        return (BlockedTimeSeriesController) getResourceControllerImpl(new Elements.CreateBlockedTimeSeriesController(),
                                                                       true);
    }

    @Override
    public BlockingTimeSeriesController getBlockingTimeSeriesController() throws IOException {
        return (BlockingTimeSeriesController) getResourceControllerImpl(new Elements.CreateBlockingTimeSeriesController(),
                                                                        false);
    }

    /**
     * @param toAdd The name element to add
     * @param blocked Whether the caller requested the blocked or blocking thread statistic
     * 			/ tree
     * @return A resource controller of the according type
     * @throws IOException
     */
    private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd,
                                                            boolean blocked) throws IOException {
        // Example: with this controller named snapshot/CreateSynchronizationSnapshotController and
        // blocked true, the result is snapshot/SwitchToBlocked/toAdd, so every view name is built
        // on the snapshot name rather than on the controller name.
        ResourceName parent = getResourceName();
        ResourceName tmpName = parent.stripLastElement();

        // The switch element sits between the snapshot name and the view element, so the blocked
        // and blocking forms of one view get different names.
        if (blocked)
            tmpName = tmpName.addElement(new SwitchToBlocked());
        else
            tmpName = tmpName.addElement(new SwitchToBlocking());

        tmpName = tmpName.addElement(toAdd);

        // The unchanged name of this controller is passed as the parent of the new name. Any
        // IOException from resolution reaches the getter's caller.
        return ResourceControllerUtils.getResourceController(parent, tmpName);
    }
}
