/*
 * Marker name element with no data that selects the called method statistic split by class. Any
 * two instances are equal and share one hash taken from the fixed toString text. The element
 * writes and reads nothing, so its stored form is empty.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the called method statistic split by class
 */
public class CreateCalledMethodStatisticByClassController implements ResourceNameElement {

    private static final String TAG = "create called method statistic by class controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByClassController() {
    }

    /**
     * Reads nothing from the reader, matching write, which emits nothing.
     */
    public CreateCalledMethodStatisticByClassController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledMethodStatisticByClassController;
    }

    public int hashCode() {
        // Hashes the constant description, which keeps the hash consistent with equals treating
        // every instance alike.
        return toString().hashCode();
    }

    public String toString() {
        return "a called method statistic by class controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
