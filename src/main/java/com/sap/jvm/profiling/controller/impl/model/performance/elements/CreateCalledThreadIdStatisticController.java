/*
 * Data-free name element that selects the called thread id statistic for the performance trace.
 * All instances compare equal and share the hash of the constant toString text. Serialization
 * writes and reads nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter to creates a thread id statistic view for the hot spot performance trace
 */
public final class CreateCalledThreadIdStatisticController implements ResourceNameElement {

    private static final String TAG = "create called thread id statistic controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledThreadIdStatisticController() {
    }

    /**
     * Reads nothing, consistent with the empty write method.
     */
    public CreateCalledThreadIdStatisticController(ResourceReader reader) throws IOException {
    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledThreadIdStatisticController;
    }

    public int hashCode() {
        // The description never changes, so every instance shares this hash, consistent with
        // equals.
        return toString().hashCode();
    }

    public String toString() {
        return "a called thread id statistic controller for the performance hotspot trace";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {
    }

}
