/*
 * Data-free name element that selects the calling method statistic split by class. Any two
 * instances compare equal and share the hash of the constant toString text. Reading and writing
 * touch no data, so the element's stored form is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the calling method statistic split by class
 */
public final class CreateCallingMethodStatisticByClassController implements ResourceNameElement {

    private static final String TAG = "create calling method statistic by class controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCallingMethodStatisticByClassController() {
    }

    /**
     * Reads nothing from the reader, in step with write, which emits nothing.
     */
    public CreateCallingMethodStatisticByClassController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCallingMethodStatisticByClassController;
    }

    public int hashCode() {
        // Hash of the fixed description, so all instances hash alike and stay consistent with
        // equals.
        return toString().hashCode();
    }

    public String toString() {
        return "a calling method statistic by class controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
