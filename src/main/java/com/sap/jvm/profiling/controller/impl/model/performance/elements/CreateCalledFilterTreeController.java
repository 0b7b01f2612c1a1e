/*
 * Name element that asks for a called filter tree controller for the performance trace. It holds
 * an array of method filters inherited from ElementWithMethodFilters and can be built from filters
 * or from a ResourceReader. It writes only those filters, and it bases equality and hashing on the
 * filters plus its own class.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * input parameter for the called filter tree view
 */
public final class CreateCalledFilterTreeController extends ElementWithMethodFilters implements ResourceNameElement {
    //-------------------------------------- member -----------------------------------//

    private static final String TAG = "create called filter tree controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    //-------------------------------------- constructor -----------------------------------//

    public CreateCalledFilterTreeController(MethodFilter[] filters) {
        super(filters);
    }

    public CreateCalledFilterTreeController(ResourceReader reader) throws IOException {
        super(reader);
    }

    //-------------------------------------- methods -----------------------------------//

    public boolean equals(Object obj) {
        // Requires this exact type before comparing filters, so a called filter statistic element
        // with identical filters is not equal.
        if (obj instanceof CreateCalledFilterTreeController) {
            return super.equals(obj);
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // The class-specific constant is XORed with the superclass hash. It differs from the
        // statistic element's constant, so equal filter hashes still give different results for
        // the two element types.
        int result = 0x98273666;
        result = result ^ super.hashCode();
        return result;
    }

    public String toString() {
        // The filter count is the array length; with an empty array the text reports 0 filters.
        return "the called filter tree controller"+" for the performance hotspot trace containing the following "+ getFilters().length+" filters:"+ getFiltersAsString(true);
    }

    //-------------------------------------- resource io -----------------------------------//

    public void write(ResourceWriter writer) throws IOException {
        // Only the inherited filters are written; there is no extra state to serialize.
        writeFilters(writer);
    }

}
