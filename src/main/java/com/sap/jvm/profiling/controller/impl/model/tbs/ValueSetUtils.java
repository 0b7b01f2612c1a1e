package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * This class provides utility methods to get value set controllers.
 */
public final class ValueSetUtils {

    /**
     * Returns the {@link NativeVsNonNativeController} for the base name derived from the given names.
     */
    public static NativeVsNonNativeController getNativeVsNonNativeController(
        ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {

        // The base name is always in called mode before the controller element is appended. The
        // controller is resolved relative to parent even when the selected name supplies the base.
        ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        baseName = baseName.addElement(new Elements.CreateNativeVsNonNativeController());
        return (NativeVsNonNativeController) ResourceControllerUtils.getResourceController(parent, baseName);
    }
    

    /**
     * Returns the {@link CompiledVsInterpretedController} for the base name derived from the given names.
     */
    public static CompiledVsInterpretedController getCompiledVsInterpretedController(
            ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {

        // Same pattern: called-mode base name plus the creation element, resolved relative to
        // parent.
        ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        baseName = baseName.addElement(new Elements.CreateCompiledVsInterpretedController());
        return (CompiledVsInterpretedController) ResourceControllerUtils.getResourceController(parent, baseName);
    }

    /**
     * Returns the {@link DetailedCompiledVsInterpretedController} for the base name derived from the given names.
     */
    public static DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(
            ResourceName selectedName, ResourceName parent, boolean useSelection) throws IOException {

        // Same pattern: called-mode base name plus the creation element, resolved relative to
        // parent.
        ResourceName baseName = getBaseName(selectedName, parent, useSelection);
        baseName = baseName.addElement(new Elements.CreateDetailedCompiledVsInterpretedController());
        return (DetailedCompiledVsInterpretedController) ResourceControllerUtils.getResourceController(parent, baseName);
    }

    /**
     * Determines the base {@link ResourceName}. If the selected element has to be used, it is returned if it is a
     * <i>switch to called</i> element. If the selected element is not a <i>switch to called</i>, this element is
     * switched to called and returned. Otherwise the same is done with the given parent name.
     * 
     * @param selectedName
     *            The selected named.
     * @param name
     *            The parent name.
     * @param useSelection
     *            Determines the mode of operation. If true, the selected name is used instead of the parent name.
     * @return The base name.
     */
    private static ResourceName getBaseName(ResourceName selectedName, ResourceName name, boolean useSelection) {
        // SwitchToCalled is appended only when the chosen name is not already in called mode.
        // Repeated calls therefore never stack redundant switch elements.
        if (useSelection) {
            if (isCalled(selectedName)) {
                return selectedName;
            }
            return selectedName.addElement(new SwitchToCalled());
        }
        if (isCalled(name)) {
            return name;
        }
        return name.addElement(new SwitchToCalled());
    }

    /**
     * Returns true if the given name is a <i>switch to called</i> element of the {@link ResourceName}. A name is
     * <i>switch to called</i> if the last {@link SwitchToCalling} or {@link SwitchToCalled} element is a
     * {@link SwitchToCalled} element.
     * 
     * @param name
     *            The given name.
     * @return True if the name is <i>switch to called</i>.
     */
    private static boolean isCalled(ResourceName name) {
        // A name without any switch element counts as called. For switch elements the last one
        // decides: [SwitchToCalling, SwitchToCalled] gives true, while [SwitchToCalled,
        // SwitchToCalling] gives false.
        boolean result = true;
        for (ResourceNameElement element : name) {
            if (element instanceof SwitchToCalling) {
                result = false;
            } else if (element instanceof SwitchToCalled) {
                result = true;
            }
        }
        return result;
    }

}
