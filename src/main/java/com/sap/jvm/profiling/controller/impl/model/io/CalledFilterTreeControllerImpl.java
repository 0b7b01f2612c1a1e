/*
 * Builds the resource names behind a called filter tree view: the name of the tree model itself,
 * and the names of follow-up views for whatever filter entity paths are selected in that model.
 * Every name starts from the base name and appends elements, so each result is a new chain and the
 * controller itself is not changed. The model name reads its filters from the last element of this
 * controller's own resource name. The self and total names read the model's current selection, and
 * the two calling names are the matching called names with SwitchToCalling appended.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Filter Tree.
 *
 */
public final class CalledFilterTreeControllerImpl
extends
AbstractCalledController<CalledFilterTreeController, TypedTreeModel>
implements
CalledFilterTreeController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO problems
     */
    public CalledFilterTreeControllerImpl(ResourceName name, ProgressReporter progress)
    throws IOException {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameSelf() {
        // Reads the selection at call time, so a changed or empty selection yields a different
        // name; the total variant below differs only in its shift element.
        return this.getBaseName()
                   .addElement(
                       new ShiftByCalledFilterEntitySelfPath(this.getModel()
                                                                 .getSelectedFilterEntityPaths()
                       )
                   );
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return this.getBaseName()
                   .addElement(
                       new ShiftByCalledFilterEntityTotalPath(this.getModel()
                                                                  .getSelectedFilterEntityPaths()
                       )
                   );
    }

    @Override
    protected ResourceName getSelectedCallingNameSelf() {
        // Built on the self name, so the calling and called self views always share the same
        // shift.
        return this.getSelectedCalledNameSelf()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        // Throws ClassCastException unless this controller's resource name ends with a
        // CreateCalledFilterTreeController element; that element's filters are then forwarded to
        // the provider.
        Elements.CreateCalledFilterTreeController createCalledFilterTreeController = (Elements.CreateCalledFilterTreeController) this.getResourceName()
                                                                                                                                      .getLastElement();
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledFilterTreeProvider(createCalledFilterTreeController.getFilters()))
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
    }
}
