/*
 * Data-free name element that selects the called method statistic shown as a package tree. All
 * instances compare equal and share the hash of the constant toString text. The reader constructor
 * and write both do nothing, so the stored form is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the called method statistic as a package tree
 */
public final class CreateCalledMethodStatisticByPackageTreeController implements ResourceNameElement {

    private static final String TAG = "create called method statistic by package tree controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByPackageTreeController() {
    }

    /**
     * No fields to restore; this mirrors write, which emits nothing.
     */
    public CreateCalledMethodStatisticByPackageTreeController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledMethodStatisticByPackageTreeController;
    }

    public int hashCode() {
        // Derived from the fixed description, so every instance hashes the same, consistent with
        // equals.
        return toString().hashCode();
    }

    public String toString() {
        return "a called method statistic by package tree controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
