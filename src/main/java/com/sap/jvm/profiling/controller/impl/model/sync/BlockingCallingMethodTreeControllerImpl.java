/*
 * Drives the calling-side blocking method tree as a typed tree model. Selections are method paths:
 * the calling name shifts the base name by the selected paths, the called name appends
 * SwitchToCalled to that, and the name used for methods appends ShiftCallingRoots instead.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * <p>Implements the blocking method tree controller.</p>
 */
public final class BlockingCallingMethodTreeControllerImpl extends AbstractCallingController<BlockingCallingMethodTreeController, TypedTreeModel> implements BlockingCallingMethodTreeController {

    public BlockingCallingMethodTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        super(resourceName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Starts from the path-shifted calling name, so the called view sees the same selected
        // paths.
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // Uses the selected method paths directly, with no separate filters as in the per-method
        // statistic controller.
        return getBaseName().
            addElement(new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
    }

    /**
     * Among the calling controllers in this package, only this one overrides this hook, adding
     * ShiftCallingRoots after the path shift.
     */
    @Override
    protected ResourceName getSelectedCallingNameForMethodsTotal() {
        return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
    }

    @Override
    protected ResourceName getModelName() {
        // A tree provider element is followed by CreateTypedTreeModel on top of the base name.
        return getBaseName().
            addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCallingMethodTreeProvider()).
            addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }

}
