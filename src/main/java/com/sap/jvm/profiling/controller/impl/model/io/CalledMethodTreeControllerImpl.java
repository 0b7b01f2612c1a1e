/*
 * Builds the resource names for a called method tree. The model name is a tree provider plus
 * CreateTypedTreeModel, and the selected names shift the view to the method paths currently
 * selected in the tree. Three names derive from one ShiftByCalledMethodPath name: the plain total
 * name, a variant with ShiftCalledRoots appended, and the calling variant with SwitchToCalling
 * appended.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method Tree.
 *
 */
public final class CalledMethodTreeControllerImpl
    extends
    AbstractCalledController<CalledMethodTreeController, TypedTreeModel>
    implements
    CalledMethodTreeController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO exceptions.
     */
    public CalledMethodTreeControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // Passes whole selected method paths, not individual methods, to the shift element; the
        // selection is read at call time.
        return this.getBaseName()
                   .addElement(
                       new ShiftByCalledMethodPath(this.getModel()
                                                       .getSelectedMethodPaths()
                       )
                   );
    }

    @Override
    protected ResourceName getSelectedCalledNameForMethodsTotal() {
        // ShiftCalledRoots comes after the path shift because it is appended to the result of
        // getSelectedCalledNameTotal, so any change there also changes this name.
        return this.getSelectedCalledNameTotal()
                   .addElement(new ShiftCalledRoots());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodTreeProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }
}
