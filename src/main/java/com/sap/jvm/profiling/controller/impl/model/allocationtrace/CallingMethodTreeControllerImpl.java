/*
 * Supplies the resource names behind an allocation-trace tree of calling methods. Selections here
 * are method paths rather than single methods: ShiftByCallingMethodPath moves the base name to the
 * selected paths. The called variant appends SwitchToCalled to that, and the method variant
 * appends ShiftCallingRoots instead. The model name appends the tree provider and then
 * CreateTypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCallingMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * Controller for <code>CallingMethodTree</code> based on allocation traces.
 */
public final class CallingMethodTreeControllerImpl
        extends
        AbstractCallingController<CallingMethodTreeController, TypedTreeModel>
        implements CallingMethodTreeController {

    public CallingMethodTreeControllerImpl(ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // No roots or filters are built here; the selected method paths alone decide where the
        // name is shifted.
        return getBaseName().addElement(
            new ShiftByCallingMethodPath(getSelectedMethodPaths()));
    }

    @Override
    protected ResourceName getSelectedCallingNameForMethodsTotal() {
        // SwitchToCalled is not part of this chain; it starts from the calling name and adds only
        // ShiftCallingRoots.
        return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName()
                .addElement(new CreateCallingMethodTreeProvider()).addElement(
                        new CreateTypedTreeModel());
    }
}
