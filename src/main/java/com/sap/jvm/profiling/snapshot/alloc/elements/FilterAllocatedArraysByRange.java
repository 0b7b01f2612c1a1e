/*
 * Selects array lengths that fall inside any of a list of ranges, each an IntPair with an
 * inclusive lower and an exclusive upper bound. It can be written to and read from a resource
 * stream as the version, a count, then the bound pairs. Ranges stay in the order given and are not
 * sorted or merged, so include scans them one by one.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;

/**
 * A filter for selecting array lengths
 */
public final class FilterAllocatedArraysByRange implements SnapshotDefiningElement, ArrayLengthFilter {
    
    private static final String TAG = "filter allocated arrays by range";
    private static final int VERSION = 0;
    private final IntPair[] ranges;

    public FilterAllocatedArraysByRange(){
        this( new IntPair[0]);
    }

    public FilterAllocatedArraysByRange(IntPair[] ranges){
        this.ranges = ranges;
    }

    public FilterAllocatedArraysByRange(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION);
        this.ranges = new IntPair[reader.readInt32()];
        for(int i = 0; i < ranges.length; i++){
            // Each pair is read as first bound, then second bound, matching the order write uses.
            ranges[i] = new IntPair(reader.readInt32(), reader.readInt32());
        }
    }

    public boolean equals(Object obj) {
        if(obj instanceof FilterAllocatedArraysByRange){
            FilterAllocatedArraysByRange other = (FilterAllocatedArraysByRange) obj;
            return Arrays.equals(this.ranges, other.ranges);
        }
        return false;
    }

    public int hashCode(){
        // Not cached, unlike the length filter. The same ranges in a different order compare
        // unequal and usually hash differently.
        return Arrays.hashCode(this.ranges);
    }

    public String toString() {
        String result = "Filter by array lengths in the following ranges: ";
        for(int i = 0; i < ranges.length; i++){
            if(i > 0){
                result += ", ";
            }
            // Example: ranges (0,10) and (100,200) print as 'Filter by array lengths in the
            // following ranges: [0-10], [100-200]', where each printed upper bound is exclusive.
            result += "[" + ranges[i].getFirst() + "-" + ranges[i].getSecond() + "]";
        }
        return result;
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(this.ranges.length);
        for(IntPair range : ranges){
            writer.writeInt32(range.getFirst());
            writer.writeInt32(range.getSecond());
        }
    }

    public boolean include(int length){
        for(IntPair range : ranges){
            // Lower bound is inclusive and upper bound exclusive: with range (0,10), lengths 0 and
            // 9 match but 10 does not. A pair whose first value is not below its second never
            // matches, and an empty list matches nothing.
            if(range.getFirst() <= length && range.getSecond() > length){
                return true;
            }
        }
        return false;
    }

    public IntPair[] getRanges() {
        // Returns a shallow copy, so callers can reorder the array but still share the IntPair
        // objects.
        return ranges.clone();
    }

    public String getTag() {
        return TAG;
    }

   

}
