/*
 * Data-free name element that selects the called method statistic. Any two instances are equal and
 * hash alike through the constant toString text. The element stores nothing when written and reads
 * nothing back.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the called method statistic
 */
public final class CreateCalledMethodStatisticController implements ResourceNameElement {

    private static final String TAG = "create performance called method statistic controller";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticController() {
    }

    /**
     * Reads nothing, matching the empty write method.
     */
    public CreateCalledMethodStatisticController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledMethodStatisticController;
    }

    public int hashCode() {
        // The description is constant, so all instances get the same hash, as equals needs.
        return toString().hashCode();
    }

    public String toString() {
        return "a performance called method statistic controller";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
