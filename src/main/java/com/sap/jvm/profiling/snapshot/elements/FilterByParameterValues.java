package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Filter on the method parameter values
 */
public final class FilterByParameterValues implements MethodParameterFilterElement {
    private static final String TAG = "filter by method parameter values";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * The stored array is the one getValues() returns. It is not copied here, so changes to it
     * alter equals() and hashCode().
     */
    private final Parameter[] values;

    /**
     * The 'empty' instantiation leads to an empty filter, so it is accepted.
     */
    public FilterByParameterValues() {
        this(new Parameter[0]);
    }

    /**
     * Creates the most concrete filter possible using the parameter values
     * 
     * @param values array of values
     */
    public FilterByParameterValues(Parameter[] values) {
        this.values = values;
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByParameterValues(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        // Layout: an int32 count, then each Parameter in the format Parameter.read() expects.
        this.values = new Parameter[reader.readInt32()];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = Parameter.read(reader);
        }
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByParameterValues) {
            FilterByParameterValues other = (FilterByParameterValues) obj;
            // Compares the elements pairwise with Parameter.equals, in order. Two empty arrays are
            // equal.
            return Arrays.equals(values, other.values);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return 0x07af2662 ^ Arrays.hashCode(values);
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "Filter by the values " + Arrays.toString(values);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(values.length);
        for (int i = 0; i < values.length; i++) {
            // Each Parameter writes itself, and its output must be readable by Parameter.read() in
            // the reader constructor.
            values[i].write(writer);
        }
    }

    /**
     * Returns the parameter values
     * 
     * @return the parameter values
     */
    public final Parameter[] getValues() {
        return this.values;
    }

    /**
     * @see MethodParameterFilterElement#addToFilter(MethodParameterFilter)
     */
    public void addToFilter(MethodParameterFilter filter) {
        // Adds these values to a filter owned by the caller rather than building one here.
        filter.filterByValues(this.values);
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
