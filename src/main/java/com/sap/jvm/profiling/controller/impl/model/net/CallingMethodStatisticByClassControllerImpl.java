/*
 * Derives resource names for a per-class statistic table and for views rooted at the classes
 * selected in it. The table name is the base name plus a provider element and a typed table
 * element. The calling name roots the base view at the selected classes, and the called name adds
 * SwitchToCalled to that same name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassControllerImpl extends
                AbstractCallingController<CallingMethodStatisticByClassController, TypedTableModel> implements
                CallingMethodStatisticByClassController {

    /**
     * @see AbstractCallingController#AbstractCallingController(ResourceName, ProgressReporter)
     */
    public CallingMethodStatisticByClassControllerImpl(ResourceName baseName, ProgressReporter progressReporter) throws IOException {
        super(baseName, progressReporter);
    }

    @Override
    protected ResourceName getSelectedCalledNameTotal() {
        return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
    }
    
    @Override
    protected ResourceName getSelectedCallingNameTotal() {
        // The selection is read once, and that array feeds all three constructor arguments. The
        // class array, the method filter and the inliner filter therefore describe the same
        // classes.
        ClassObject[] selectedClasses = getModel().getSelectedClasses();
        // Both filters come from helpers inherited from the base controller; one covers the
        // classes, the other their inlined code.
        MethodFilter filter = getFilterForClasses(selectedClasses);
        MethodFilter inlinerFilter = getFilterForInlinedClasses(selectedClasses);
        return getBaseName().addElement(new UseClassesAsCallingRoots(selectedClasses, filter, inlinerFilter));
    }

    @Override
    protected ResourceName getModelName() {
        return getBaseName()
                        .addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodStatisticByClassProvider())
                        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

}
