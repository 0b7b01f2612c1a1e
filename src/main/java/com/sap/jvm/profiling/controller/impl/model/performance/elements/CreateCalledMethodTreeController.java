/*
 * Data-free name element that selects the called method tree. Every instance equals every other
 * one and hashes from the constant toString text. Serialization writes and reads nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * input parameter for controlling the view of the called method tree
 */
public final class CreateCalledMethodTreeController implements ResourceNameElement {

    private static final String TAG = "create performance called method tree controller";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodTreeController() {
    }

    /**
     * Nothing to read back, since write emits no data.
     */
    public CreateCalledMethodTreeController(ResourceReader reader) throws IOException {

    }

    public boolean equals(Object obj) {
        return  obj instanceof CreateCalledMethodTreeController;
    }

    public int hashCode() {
        // One shared hash for all instances, derived from the constant description and consistent
        // with equals.
        return toString().hashCode();
    }

    public String toString() {
        return "a called method tree controller for the performance hotspot analysis";
    }

//-------------------------------------- resource io --------------------------------------//

    public void write(ResourceWriter writer) throws IOException {

    }

}
