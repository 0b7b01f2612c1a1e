/*
 * Data-free name element that selects the called thread name statistic for the performance trace.
 * Any two instances are equal and hash alike through the fixed toString text. Nothing is written
 * or read when the element is stored.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the called thread name statistic view
 */
public final class CreateCalledThreadNameStatisticController implements ResourceNameElement {

    private static final String TAG = "create called thread name statistic controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledThreadNameStatisticController() {
    }

    /**
     * Reads no data, matching write, which writes none.
     */
    public CreateCalledThreadNameStatisticController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledThreadNameStatisticController;
    }

    public int hashCode() {
        // One hash for all instances, taken from the constant description, as equals requires.
        return toString().hashCode();
    }

    public String toString() {
        return "a called thread name statistic controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
