/*
 * Builds the method parameter statistic of a performance hotspot trace as a TypedTableModel,
 * working on one selected parameter spec. The called name filters the base name by that spec and
 * then uses it as the called roots. The calling name appends SwitchToCalling to that.
 * getRequestedMethodParameter resolves the same spec id against the parameter specs of the
 * snapshot behind this controller.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public final class MethodParameterStatisticControllerImpl extends AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements MethodParameterStatisticController {
    
    public MethodParameterStatisticControllerImpl(final ResourceName baseName, final ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    @Override
    public RequestedMethodParameter getRequestedMethodParameter() {
        // Looks up the snapshot for this controller's resource name through the session's snapshot
        // resource manager; the cast throws ClassCastException if it is not a
        // PerformanceHotspotSnapshot.
        final PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(this.getSession()).getSnapshot(this.getResourceName());
        final String[] specIds = this.getModel().getSelectedParameterSpecs();
        // Precondition: exactly one spec is selected; with assertions off, an empty array fails on
        // specIds[0] with ArrayIndexOutOfBoundsException and extra entries are ignored.
        assert specIds != null;
        assert specIds.length == 1;
        return MethodParameterStatisticUtils.getRequestedMethodParameter(specIds[0], snapshot.getParameterSpecs());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Takes only the first selected spec, so the single-spec rule asserted above applies here
        // too, without any assertion.
        final String specId = this.getModel().getSelectedParameterSpecs()[0];
        final ResourceName newName = this.getBaseName().addElement(new FilterByMethodParameter(specId));
        // The roots element is appended after the filter element, so it is applied to the already
        // filtered name; both use the same spec id.
        return newName.addElement(new UseMethodParameterAsCalledRoots(specId));
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Extends the called name, so both directions share the same spec filter and roots.
        return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }
    
    @Override
    protected ResourceName getModelName() {
        // Provider element first, then the typed table model element that turns its output into
        // the model.
        return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateMethodParameterStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
