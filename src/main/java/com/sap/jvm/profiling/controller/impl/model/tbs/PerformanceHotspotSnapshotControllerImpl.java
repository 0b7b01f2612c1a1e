/*
 * Gives access to the analysis controllers of one performance hotspot snapshot, such as
 * called-method statistics and trees, filter-based views, thread statistics, method parameters,
 * compiled versus interpreted data and time series. Each getter builds a resource name made of the
 * snapshot's name plus a creation element for the requested view, carrying filter or
 * annotation-slot arguments where given, and resolves it through ResourceControllerUtils with this
 * controller's own name as parent. The controller's own name is the snapshot name with the
 * controller-creation element appended, the same name the model requests and the resource handler
 * matches.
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
import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public final class PerformanceHotspotSnapshotControllerImpl extends AbstractSnapshotController<PerformanceHotspotSnapshot> implements
        PerformanceHotspotSnapshotController {

    /**
     * The snapshot this controller was created for, returned by getSnapshot.
     */
    private final PerformanceHotspotSnapshot snapshot;

    public PerformanceHotspotSnapshotControllerImpl(PerformanceHotspotSnapshot snapshot) {
        // The name must end with the controller-creation element, since getResourceControllerImpl
        // strips that last element to reach the snapshot's name.
        super(snapshot.asResourceName().addElement(new Elements.CreatePerformanceHotspotSnapshotController()));
        this.snapshot = snapshot;
    }

    @Override
    public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException {
        // The resolved resource is cast to the expected controller type, so a handler returning a
        // different type for this element causes a ClassCastException.
        return (CalledMethodStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController());
    }

    @Override
    public CalledMethodTreeController getCalledMethodTreeController() throws IOException {
        return (CalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodTreeController());
    }

    @Override
    public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filter) throws IOException {
        // The filter array travels inside the creation element, so the resolved controller is tied
        // to these filters.
        return (CalledFilterStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filter));
    }

    @Override
    public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filter) throws IOException {
        return (CalledFilterTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filter));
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
    public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot)
            throws IOException {
        // The slot is stored in the creation element and read back from it by
        // ThreadAnnotationStatisticControllerImpl.
        return (ThreadAnnotationStatisticController) getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot));
    }

    @Override
    public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException {
        return (MethodParameterStatisticController) getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
    }

    @Override
    public CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException {
        return (CompiledVsInterpretedController) getResourceControllerImpl(new Elements.CreateCompiledVsInterpretedController());
    }

    @Override
    public TimeSeriesController getTimeSeriesController() throws IOException {
        return (TimeSeriesControllerImpl) getResourceControllerImpl(new Elements.CreateTimeSeriesController());
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void close() {
        // Nothing to do here
    }

    /**
     * Example: for a name of the form snapshot / create-controller, the new name is snapshot /
     * toAdd, making each view a sibling of this controller under the snapshot rather than a child
     * of it.
     */
    private ResourceController getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
        ResourceName parent = getResourceName();
        ResourceName name = parent.stripLastElement().addElement(toAdd);
        // This controller's own name is passed as parent alongside the new name.
        return ResourceControllerUtils.getResourceController(parent, name);
    }

    @Override
    public PerformanceHotspotSnapshot getSnapshot() {
        return snapshot;
    }

}
