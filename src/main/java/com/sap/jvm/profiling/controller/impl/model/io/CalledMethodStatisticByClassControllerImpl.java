/*
 * Builds the resource names for a called-method statistic grouped by class and shown as a table.
 * getModelName names the table itself and does not depend on any selection. The selected-name
 * methods turn the classes currently selected in that table into a new name rooted at those
 * classes, and the calling name extends that result with SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This is the class implementation for providing an Called Method
 * statistic by class.
 *
 */
public final class CalledMethodStatisticByClassControllerImpl
    extends
    AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel>
    implements
    CalledMethodStatisticByClassController
{
    // Constructors
    /**
     * The Constructor.
     * @param name the name.
     * @param progress the progress reporter.
     * @throws IOException IO exceptions.
     */
    public CalledMethodStatisticByClassControllerImpl(
        ResourceName name,
        ProgressReporter progress)
        throws
        IOException
    {
        super(name, progress, true);
    }

    // Helper Methods
    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        // One selection array feeds both filter helpers and the root element, so all three
        // describe the same set of classes; the selection is read again on every call.
        ClassObject[] classes = this.getModel()
                                    .getSelectedClasses();
        MethodFilter methodFilter = this.getFilterForClasses(classes);
        MethodFilter inlineFilter = this.getFilterForInlinedClasses(classes);

        return this.getBaseName()
                   .addElement(
                       new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter)
                   );
    }

    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The calling view reuses the called name, so any change to the roots or filters carries
        // over to it.
        return this.getSelectedCalledNameTotal()
                   .addElement(new SwitchToCalling());
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName()
                   // provider
                   .addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledMethodStatisticByClassProvider())
                   // transformer
                   .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }
}
