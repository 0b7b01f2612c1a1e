/*
 * Serves as the controller for one performance hotspot snapshot. It hands out the per-view
 * statistic controllers that belong to that snapshot. Its own resource name is the snapshot's name
 * plus a snapshot-controller element. Each getter replaces that last element with a view-specific
 * creation element and resolves the result through ResourceControllerUtils, passing this
 * controller's name as the parent. The snapshot itself is held unchanged and returned as is.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Snapshot-level controller whose getters all resolve sibling resource names through the one
 * private helper.
 */
public final class PerformanceHotspotSnapshotControllerImpl extends AbstractSnapshotController<PerformanceHotspotSnapshot> implements PerformanceHotspotSnapshotController {

    private final PerformanceHotspotSnapshot snapshot;

    /**
     * Builds the same name that getSnapshotController in the model requests, which is snapshot
     * name plus CreatePerformanceHotspotSnapshotController.
     */
    public PerformanceHotspotSnapshotControllerImpl(PerformanceHotspotSnapshot snapshot) {
        super(snapshot.asResourceName().addElement(new Elements.CreatePerformanceHotspotSnapshotController()));
        this.snapshot = snapshot;
    }


    /**
     * The result is cast to the implementation class here and in the next three getters. The
     * remaining getters cast to the interface.
     */
    public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException {
        return (CalledMethodStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController());
    }

    public CalledMethodTreeController getCalledMethodTreeController() throws IOException {
        return (CalledMethodTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodTreeController());
    }

    /**
     * The given filters go into the resource name element, so different filter arrays give
     * different names.
     */
    public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException {
        return (CalledFilterStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters));
    }
    
    public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException {
        return (CalledFilterTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters));
    }

    public ThreadIdStatisticController getThreadIdStatisticController() throws IOException {
        return (ThreadIdStatisticController)getResourceControllerImpl(new Elements.CreateThreadIdStatisticController());
    }

    public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
        return (ThreadNameStatisticController)getResourceControllerImpl(new Elements.CreateThreadNameStatisticController());
    }

    /**
     * The slot number goes into the element, so each slot is looked up under its own name.
     */
    public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot) throws IOException {
        return (ThreadAnnotationStatisticController)getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(slot));
    }

    public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException {
        return (MethodParameterStatisticController)getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
    }

    public CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException {
        return (CompiledVsInterpretedController)getResourceControllerImpl(new Elements.CreateCompiledVsInterpretedController());
    }

    /**
     * Closing holds no resources here, so nothing is released.
     */
    @Override
    public void close() {
        // No op
    }

    /**
     * Example: the name [snapshot elements..., CreatePerformanceHotspotSnapshotController] becomes
     * [snapshot elements..., toAdd], and the unchanged name is passed as the parent.
     */
    private ResourceController getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
        ResourceName parent = getResourceName();
        ResourceName name = parent.stripLastElement().addElement(toAdd);
        return ResourceControllerUtils.getResourceController(parent, name);
    }


    /**
     * Returns the snapshot given to the constructor.
     */
    public PerformanceHotspotSnapshot getSnapshot() {
        return snapshot;
    }
}
