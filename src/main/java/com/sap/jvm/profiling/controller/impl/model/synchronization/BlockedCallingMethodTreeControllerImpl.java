/*
 * Builds the resource names behind the blocked-calling method tree view. Each name is the base
 * name from the superclass extended by a chain of elements. getModelName chains a tree provider
 * and then a typed tree model. The selection names start from a ShiftByCallingMethodPath over the
 * method paths selected at call time. The called name and the calling-for-methods name are both
 * derived from getSelectedCallingNameTotal, so a change there changes all three.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class BlockedCallingMethodTreeControllerImpl extends AbstractCallingController<BlockedCallingMethodTreeController, TypedTreeModel> implements BlockedCallingMethodTreeController {

    public BlockedCallingMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter);
    }

    /**
     * Adds SwitchToCalled after the method-path shift, so the called view covers the same selected
     * paths as the calling view.
     */
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }

    protected ResourceName getSelectedCallingNameTotal() {
        return getBaseName().addElement(new ShiftByCallingMethodPath(getSelectedMethodPaths()));
    }

    /**
     * Adds ShiftCallingRoots on top of the same method-path shift, rather than starting again from
     * the base name.
     */
    protected ResourceName getSelectedCallingNameForMethodsTotal() {
        return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
    }

    protected ResourceName getModelName() {
        return
        getBaseName().
        addElement(new CreateBlockedCallingMethodTreeProvider()).
        addElement(new CreateTypedTreeModel());
    }
}
