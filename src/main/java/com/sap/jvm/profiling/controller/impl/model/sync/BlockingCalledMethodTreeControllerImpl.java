/*
 * Builds the resource names for a blocking call tree over methods. The selected method paths shift
 * the base name to the chosen tree nodes. An extra method-level name then re-roots that shifted
 * view with ShiftCalledRoots. The calling view is the path-shifted name with SwitchToCalling
 * appended. The model is a parameterless tree provider in a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class BlockingCalledMethodTreeControllerImpl extends AbstractCalledController<BlockingCalledMethodTreeController, TypedTreeModel> implements
      BlockingCalledMethodTreeController {

    public BlockingCalledMethodTreeControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter, true);
    }

    /**
     * Unlike the statistic controllers, no method filters are built here. The selection is given
     * as full paths, so a method chosen at one tree node is not mixed with the same method at
     * another node.
     */
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getBaseName().addElement(new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths()));
    }

    /**
     * Appends ShiftCalledRoots to the path-shifted name, so this result always extends the total
     * called name and follows any change to it.
     */
    @Override
    protected ResourceName getSelectedCalledNameForMethodsTotal() {
        return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
    }

    /**
     * Switches the path-shifted name directly, without ShiftCalledRoots, so it differs from the
     * method-level name above.
     */
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // The provider needs no parameters, and its output is wrapped in a tree model.
        return getBaseName()
              .addElement(new CreateBlockingCalledMethodTreeProvider())
              .addElement(new CreateTypedTreeModel());
    }

}
