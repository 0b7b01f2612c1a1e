/*
 * Drives a typed table of per-file I/O statistics and turns selected file names into resource
 * names for drill-down views. The model name stacks a file statistic provider and a typed-table
 * element on the base name. The called name filters the base name by the selected file names, and
 * the calling name builds on that filtered called name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class FileStatisticControllerImpl extends AbstractCalledController<FileStatisticController, TypedTableModel> implements FileStatisticController {    

    public FileStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Reads the current selection of file names from the model on each call, so the filter
        // follows the latest selection.
        FilterByFileName filterElement = new FilterByFileName(getModel().getSelectedFileNames());
        return getBaseName().addElement(filterElement);
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Starts from the name-filtered called view, then appends the top-of-stack root step and
        // the switch to the calling direction, in that order.
        ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
                .addElement(new SwitchToCalling());
        return name;
    }

    @Override
    protected ResourceName getModelName() {
        // Base name, then file statistic provider, then typed table model: the provider feeds the
        // table the model is built from.
        return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateFileStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
