package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.model.compare.CreateCompareTableController;
import com.sap.jvm.profiling.resource.ResourceNameElement;

import java.util.List;

/**
 * Mechanism for assuring the initialization of compare resource name elements
 * -> registering them.
 *
 */
public abstract class CompareNameElements {

    /**
     * @param elementClasses
     *            list to which the compare resource name element classes are
     *            added.
     */
    public static void fillInElementClasses(
            List<Class<? extends ResourceNameElement>> elementClasses) {
        // Appends without checking for duplicates, so calling this twice registers the class
        // twice; the caller owns the list.
        elementClasses.add(CreateCompareTableController.class);
    }

}
