package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.ArrayLengthHistogramController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Utility class to create {@link ArrayLengthHistogramController} objects and handle calling
 * resource names, resp. calling controllers.
 * 
 */
public final class ValueSetUtils {

    /**
     * The last switch element in the name decides the direction, and a name with no switch counts
     * as called. For example, [SwitchToCalling, SwitchToCalled] is called, while [SwitchToCalled,
     * SwitchToCalling] is not.
     */
    private static boolean isCalled(ResourceName resourceName) {
        boolean result = true;
        for (ResourceNameElement element : resourceName) {
            if (element instanceof SwitchToCalling) {
                result = false;
            } else {
                if (element instanceof SwitchToCalled) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Picks the selected or the combined name, then appends SwitchToCalled only when that name is
     * currently in the calling view. A name already in the called view is returned unchanged.
     */
    private static ResourceName getBaseName(ResourceName selectedCombined, ResourceName combinedName,
            boolean selected) {
        if (selected) {
            if (isCalled(selectedCombined)) {
                return selectedCombined;
            }
            return selectedCombined.addElement(new SwitchToCalled());
        }
        if (isCalled(combinedName)) {
            return combinedName;
        }
        return combinedName.addElement(new SwitchToCalled());
    }

    /**
     * Returns an {@link ArrayLengthHistogramController} based on the selection of the table.
     * 
     * @param selectedCombined Selected resource name of the table.
     * @param combinedName Base resource name of the table.
     * @return An {@link ArrayLengthHistogramController}.
     * 
     * @throws IOException In case of an {@link IOException}.
     */
    public static ArrayLengthHistogramController getArrayLengthHistogramController(ResourceName selectedCombined, ResourceName combinedName) throws IOException {
        // Always uses the selected name, so the histogram covers the table selection seen from the
        // called side.
        ResourceName baseName = getBaseName(selectedCombined, combinedName, true);
        ResourceName callStackEntryName =
                baseName.addElement(new Elements.CreateArrayLengthHistogramController());
        // The combined name is passed as the first argument, and the new histogram name is built
        // from the selection.
        return (ArrayLengthHistogramController) ResourceControllerUtils.getResourceController(combinedName,
                callStackEntryName);
    }

}
