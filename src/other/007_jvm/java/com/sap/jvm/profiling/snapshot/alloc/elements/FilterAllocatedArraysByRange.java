package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;

/**
 * Matches an array length that falls into any of the ranges. Each range includes its first value
 * and excludes its second.
 */
public final class FilterAllocatedArraysByRange implements ResourceNameElement, ArrayLengthFilter {

    /**
     * The tag of this element.
     */
    private static final String TAG = "filter allocated arrays by range";

    /**
     * The current version.
     */
    private static final int VERSION = 0;

    /**
     * The ranges to filter.
     */
    private final IntPair[] ranges;


    /**
     * Creates an empty filter.
     */
    public FilterAllocatedArraysByRange() {
        // With no ranges, include returns false for every length.
        this(new IntPair[0]);
    }


    /**
     * Creates a new filter based on a value.
     * 
     * @param ranges
     *            The ranges. The order does matter, but we do not care for the
     *            semantics in case of overlapping ranges. The array is not
     *            copied.
     */
    public FilterAllocatedArraysByRange(IntPair[] ranges) {
        this.ranges = ranges;
    }


    /**
     * Creates a new filter based on a reader.
     * 
     * @param reader
     *            The reader to use for creating this element.
     * @throws IOException
     *             See {@link IOException}.
     */
    public FilterAllocatedArraysByRange(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION);
        ranges = new IntPair[reader.readInt32()];
        for (int i = 0; i < ranges.length; i++) {
            // Java evaluates arguments left to right, so the first value read becomes the lower
            // bound, the same order write uses.
            ranges[i] = new IntPair(reader.readInt32(), reader.readInt32());
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterAllocatedArraysByRange) {
            FilterAllocatedArraysByRange other = (FilterAllocatedArraysByRange) obj;
            // Ranges are compared element by element, so the same ranges in a different order are
            // not equal.
            return Arrays.equals(ranges, other.ranges);
        }
        return false;
    }


    @Override
    public int hashCode() {
        return Arrays.hashCode(ranges);
    }


    @Override
    public String toString() {
        String result = "Filter by array lengths in the following ranges: ";
        for (int i = 0; i < ranges.length; i++) {
            if (i > 0) {
                result += ", ";
            }
            result += "[" + ranges[i].getFirst() + "-" + ranges[i].getSecond() + "]";
        }
        return result;
    }


    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(ranges.length);
        for (IntPair range : ranges) {
            writer.writeInt32(range.getFirst());
            writer.writeInt32(range.getSecond());
        }
    }


    public boolean include(int length) {
        for (IntPair range : ranges) {
            // This is a half-open test: the pair (10, 20) matches lengths 10 to 19 but not 20. A
            // pair whose first value is not below its second matches nothing.
            if (range.getFirst() <= length && range.getSecond() > length) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the ranges to filter.
     * 
     * @return The ranges to filter.
     */
    public IntPair[] getRanges() {
        // Only the array is copied; the IntPair objects are still shared with this filter.
        return (IntPair[]) ranges.clone();
    }


    public String getTag() {
        return TAG;
    }

}
