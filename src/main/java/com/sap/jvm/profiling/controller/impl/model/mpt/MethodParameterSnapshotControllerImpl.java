/*
 * Serves as the entry point from which a method parameter snapshot's statistic and time series
 * controllers are obtained. Its own resource name is the snapshot's name plus a
 * create-snapshot-controller element. Each getter strips that last element, appends the element of
 * the wanted controller, and resolves the result through ResourceControllerUtils with this
 * controller's name as the parent. So the returned controllers are named as siblings of this one
 * under the snapshot's name.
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

public final class MethodParameterSnapshotControllerImpl extends
        AbstractSnapshotController<MethodParameterSnapshot> implements MethodParameterSnapshotController {
    
    private final MethodParameterSnapshot snapshot;

    
    /**
     * Package-private; MethodParameterSnapshotControllerResourceHandler creates it once it has
     * found the matching snapshot in the store.
     */
    MethodParameterSnapshotControllerImpl(final MethodParameterSnapshot snapshot) {
        super(snapshot.asResourceName().addElement(new Elements.CreateMethodParameterSnapshotController()));
        this.snapshot = snapshot;
    }
    
    
    @Override
    public MethodParameterStatisticControllerImpl getMethodParameterStatisticController() throws IOException {
        // The cast relies on the factory in this package mapping this element to
        // MethodParameterStatisticControllerImpl.
        return (MethodParameterStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
    }

    
    @Override
    public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(final int threadAnnotationSlot) throws IOException {
        // The slot is part of the element, so each slot resolves to a name of its own.
        return (ThreadAnnotationStatisticController) getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(threadAnnotationSlot));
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
    
    /**
     * Empty: closing this controller releases nothing.
     */
    @Override
    public void close() {
    }
    
    @Override
    public MethodParameterSnapshot getSnapshot() {
        return this.snapshot;
    }
    
    /**
     * For a snapshot name S, this controller is named S plus a create-snapshot-controller element;
     * the requested controller is named S plus the given element.
     */
    private ResourceController<?> getResourceControllerImpl(final ResourceNameElement resourceNameElement)
            throws IOException {
        final ResourceName parent = getResourceName();
        final ResourceName resourceName = parent.stripLastElement().addElement(resourceNameElement);
        return ResourceControllerUtils.getResourceController(parent, resourceName);
    }
    
}
