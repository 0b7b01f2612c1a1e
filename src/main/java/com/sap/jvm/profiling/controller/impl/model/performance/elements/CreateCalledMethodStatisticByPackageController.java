/*
 * Data-free name element that selects the called method statistic grouped by package. Any two
 * instances compare equal and hash alike through the fixed toString text. Reading and writing
 * touch no data, so the serialized form of this element is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the called method statistic split by package
 */
public final class CreateCalledMethodStatisticByPackageController implements ResourceNameElement {

    private static final String TAG = "create called method statistic by package controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByPackageController() {
    }

    /**
     * Reads nothing, in line with write, which writes nothing.
     */
    public CreateCalledMethodStatisticByPackageController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledMethodStatisticByPackageController;
    }

    public int hashCode() {
        // Hash of the constant description, so all instances share one hash, matching equals.
        return toString().hashCode();
    }

    public String toString() {
        return "a called method statistic by package controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
