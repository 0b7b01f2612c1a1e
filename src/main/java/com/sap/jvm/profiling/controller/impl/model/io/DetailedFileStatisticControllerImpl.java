/*
 * Drives a typed table of detailed per-file I/O statistics and turns the rows a user selects into
 * resource names for drill-down views. The table model comes from a provider element followed by a
 * typed-table element on the base name. The called name filters by the selected file ids and
 * descriptors, and the calling name builds on that filtered called name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class DetailedFileStatisticControllerImpl extends AbstractCalledController<DetailedFileStatisticController, TypedTableModel> implements DetailedFileStatisticController {
    
    public DetailedFileStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Selection is read from the model on every call, so the filter always reflects the
        // current selection. The ids are fetched twice, with the flag set to false and to true,
        // alongside the selected descriptors.
        FilterByFileId filterElement = new FilterByFileId(getModel().getSelectedFileIds(false), getModel().getSelectedFileIds(true), getModel().getSelectedFileDescriptors());
        return getBaseName().addElement(filterElement);
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Starts from the file-filtered called name, then appends the top-of-stack root step and
        // the switch to the calling direction, in that order.
        ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
                .addElement(new SwitchToCalling());
        return name;
    }

    @Override
    protected ResourceName getModelName() {
        // The provider element comes first and the typed table model element wraps it, giving base
        // name, then provider, then table model.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateDetailedFileStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
