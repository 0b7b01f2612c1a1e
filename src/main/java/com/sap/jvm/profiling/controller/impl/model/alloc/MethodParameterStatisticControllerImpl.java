/*
 * Shows a table of method parameter specs for an allocation trace and narrows the trace to the
 * spec the user selects. The model comes from the base name plus a parameter-statistic provider
 * and a typed-table element. A selection becomes a name that filters by the spec and then uses
 * that parameter as called roots, with the calling view appending SwitchToCalling.
 * getRequestedMethodParameter resolves the same selected spec against the specs stored in the
 * allocation snapshot.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterStatisticUtils;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodParameterAsCalledRoots;

import java.io.IOException;

/**
 * Implementation for {@link MethodParameterStatisticController}.
 * 
 */
public final class MethodParameterStatisticControllerImpl extends
        AbstractCalledController<MethodParameterStatisticController, TypedTableModel> implements
        MethodParameterStatisticController {

    /**
     * Creates an {@link MethodParameterStatisticControllerImpl}.
     * 
     * @param resourceName
     *            The validated resource name for the controller.
     * @param progress
     *            Should be used to report progress.
     * @throws IOException
     *             In case of an {@link IOException} during obtaining the
     *             model.
     */
    public MethodParameterStatisticControllerImpl(ResourceName resourceName, ProgressReporter progress)
            throws IOException {
        // Passes true, like the other method-based controllers in this package.
        super(resourceName, progress, true);
    }

    @Override
    public RequestedMethodParameter getRequestedMethodParameter() {
        // The snapshot is looked up by this controller's own resource name through the session's
        // snapshot manager; the cast assumes an allocation snapshot and throws ClassCastException
        // otherwise.
        AllocationSnapshot snapshot = (AllocationSnapshot) SnapshotResourceManagerFactory.get(getSession())
                .getSnapshot(getResourceName());
        // Exactly one spec must be selected; the asserts check this only when assertions are
        // enabled, and only index 0 is used after that.
        String[] selectedNames = getModel().getSelectedParameterSpecs();
        assert selectedNames != null;
        assert (selectedNames.length == 1);
        // The selected name is matched against the snapshot's parameter specs by
        // MethodParameterStatisticUtils, which turns the name into a RequestedMethodParameter.
        return MethodParameterStatisticUtils.getRequestedMethodParameter(selectedNames[0],
                snapshot.getParameterSpecs());
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Only the first selected spec is used, and it feeds both elements: the trace is first
        // filtered to that parameter and then its values become the called roots.
        String specName = getModel().getSelectedParameterSpecs()[0];
        return getBaseName().addElement(new FilterByMethodParameter(specName))
                .addElement(new UseMethodParameterAsCalledRoots(specName));
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Built on the called name, so both views share the same parameter filter and roots.
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Provider then typed-table element, the same chain the other table controllers here use.
        return getBaseName()
                .addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateMethodParameterStatisticProvider())
                .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
