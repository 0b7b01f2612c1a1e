/*
 * Static helpers that look up the native-versus-non-native, compiled-versus-interpreted and
 * detailed compiled-versus-interpreted controllers. Each helper picks a base name, either the
 * current selection or the parent name, and makes sure that name ends in a called view. It then
 * appends the matching creation element and hands the result to ResourceControllerUtils together
 * with the parent name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateDetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateNativeVsNonNativeController;
import com.sap.jvm.profiling.controller.model.performance.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.NativeVsNonNativeController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class ValueSetUtils {

    //-------------------------------------- external functions --------------------------------------//

    public static NativeVsNonNativeController getNativeVsNonNativeController(ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {
        // The lookup passes parent as the first argument even when the name itself was built from
        // the selection.
        final ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        return (NativeVsNonNativeController)ResourceControllerUtils.getResourceController(parent, baseName.addElement(new CreateNativeVsNonNativeController()));
    }

    public static CompiledVsInterpretedController getCompiledVsInterpretedController(ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {
        final ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        return (CompiledVsInterpretedController)ResourceControllerUtils.getResourceController(parent, baseName.addElement(new CreateCompiledVsInterpretedController()));
    }

    public static DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {
        final ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        return (DetailedCompiledVsInterpretedController)ResourceControllerUtils.getResourceController(parent, baseName.addElement(new CreateDetailedCompiledVsInterpretedController()));
    }

    //-------------------------------------- internal functions --------------------------------------//

    private static ResourceName getBaseName(ResourceName selectedName, ResourceName name, boolean useSelection) {
        // useSelection chooses selectedName or name as the start. Either one gets a SwitchToCalled
        // element appended only when isCalled reports a calling view, so an already called name is
        // returned unchanged.
        ResourceName baseName;
        if (useSelection) {
            if (isCalled(selectedName)) {
                baseName=selectedName;
            }
            else {
                baseName=selectedName.addElement(new SwitchToCalled());
            }
        }
        else {
            if (isCalled(name)) {
                baseName = name;
            }
            else {
                baseName = name.addElement(new SwitchToCalled());
            }
        }
        return baseName;
    }

    private static boolean isCalled(ResourceName name) {
        // Starts as true, so a name with no switch element counts as called. Each switch element
        // overwrites the result, so the last one decides. For [SwitchToCalling, X, SwitchToCalled]
        // the result is true; for [SwitchToCalled, SwitchToCalling] it is false. The whole name is
        // always scanned, with no early exit.
        boolean result=true;
        for (ResourceNameElement element : name) {
            if (element instanceof SwitchToCalling) {
                result=false;
            }
            else if (element instanceof SwitchToCalled) {
                result=true;
            }
        }
        return result;
    }

}
