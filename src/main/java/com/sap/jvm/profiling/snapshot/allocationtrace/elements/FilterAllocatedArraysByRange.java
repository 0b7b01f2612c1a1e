package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;

/**
 * A filter for the ranges of the allocated arrays for the allocation trace
 */
public final class FilterAllocatedArraysByRange implements ResourceNameElement, ArrayLengthFilter {

    private static final String TAG = "filter allocated arrays by range";

    public String getTag() {
        return TAG;
    }
    private static final int VERSION = 0;
    
    private final IntPair[] ranges;
    
    /**
     * The array is kept as given, with no copy or check. Each pair is read as a lower bound
     * (inclusive) and an upper bound (exclusive).
     */
    public FilterAllocatedArraysByRange(IntPair[] ranges) {
        this.ranges = ranges;
    }

    /** The reader constructor */
    public FilterAllocatedArraysByRange(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION);
        ranges = new IntPair[reader.readInt32()];
        for (int i = 0; i < ranges.length; i++) {
            // Stream layout: version, count, then first and second of each pair. Java evaluates
            // arguments left to right, so the first int read is the lower bound.
            ranges[i] = new IntPair(reader.readInt32(), reader.readInt32());
        }
    }
    
    /** Whether this instance is equal to the given */
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedArraysByRange) {
            FilterAllocatedArraysByRange other = (FilterAllocatedArraysByRange) obj;
            return Arrays.equals(ranges, other.ranges);
        }
        return false;
    }
    
    /** The hash code */
    public int hashCode() {
        // Arrays.hashCode and Arrays.equals both use the element methods of IntPair, so hashing
        // stays consistent with equals.
        return Arrays.hashCode(ranges);
    }
    
    /** Converts this object to a string */
    public String toString() {
        String result = "Filter by array lengths in the following ranges: ";
        for (int i = 0; i < ranges.length; i++) {
            if (i > 0) {
                result += ", ";
            }
            // Shows [10-20] for a range that excludes 20.
            result += "[" + ranges[i].getFirst() + "-" + ranges[i].getSecond() + "]";
        }
        return result;
    }
    
    /** Writes this resource to the specified writer */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);

        writer.writeInt32(ranges.length);
        for (IntPair range : ranges) {
            writer.writeInt32(range.getFirst());
            writer.writeInt32(range.getSecond());
        }
    }
    
    /** Includes all arrays whose length lies in one of the ranges (lower bound inclusive, upper bound exclusive) */
    public boolean include(int length) {
        for (IntPair range : ranges) {
            // Half-open range: (10, 20) includes 10 through 19 but not 20. A pair with first >=
            // second matches nothing, and an empty array excludes every length.
            if (range.getFirst() <= length && range.getSecond() >  length) {
                return true;
            }
        }
        return false;
    }
    
    public IntPair[] getRanges() {
        // The clone is shallow, so the IntPair objects are shared with this filter.
        return ranges.clone();
    }
}
