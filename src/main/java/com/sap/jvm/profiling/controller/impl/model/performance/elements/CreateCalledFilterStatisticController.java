/*
 * Name element that asks for a called filter statistic controller for the performance trace. It
 * carries an array of method filters inherited from ElementWithMethodFilters. It can be built from
 * filters or from a ResourceReader, writes only its filters, and bases equality and hashing on
 * those filters plus its own class.
 */
package com.sap.jvm.profiling.controller.impl.model.performance.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * input parameter for the called filter statistic view
 */
public final class CreateCalledFilterStatisticController extends ElementWithMethodFilters implements ResourceNameElement {

    //-------------------------------------- member -----------------------------------//

    private static final String TAG = "create called filter statistic controller for the performance hotspot trace";

    public String getTag() {
        return TAG;
    }

    //-------------------------------------- constructor -----------------------------------//

    public CreateCalledFilterStatisticController(MethodFilter[] filters) {
        super(filters);
    }

    public CreateCalledFilterStatisticController(ResourceReader reader) throws IOException {
        super(reader);
    }

    //-------------------------------------- methods -----------------------------------//

    public boolean equals(Object obj) {
        // Requires this exact element type before delegating to the filter comparison. A called
        // filter tree element holding the same filters is therefore not equal to this one.
        if (obj instanceof CreateCalledFilterStatisticController) {
            return super.equals(obj);
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // XORs a class-specific constant with the superclass hash. The constant differs from the
        // one used by the called filter tree element, so for the same superclass hash the two
        // results always differ.
        int result = 0x13346266;
        result = result ^ super.hashCode();
        return result;
    }

    public String toString() {
        // The count comes from the filter array length, so an element with no filters reports 0
        // filters.
        return "the called filter statistic controller "+" for the performance hotspot trace containing the following "+ getFilters().length+" filters:"+ getFiltersAsString(true);
    }

    //-------------------------------------- resource io -----------------------------------//

    public void write(ResourceWriter writer) throws IOException {
        // Writes only the filters; this element adds no fields of its own to the stream.
        writeFilters(writer);
    }

}
