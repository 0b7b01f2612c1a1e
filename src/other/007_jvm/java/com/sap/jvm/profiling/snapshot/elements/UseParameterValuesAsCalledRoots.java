/*
 * Holds a parameter specification name and an ordered array of parameter values, and produces
 * called root finders that match on them. The reader constructor and write share one layout:
 * version, name, a 32-bit count, then each value in array order; changing either side alone breaks
 * stored elements. Equality, hash and description all cover both fields.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledParameterValueRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * This class is used to create called root finders
 * that create roots depending on method parameter values
 * 
 */
public final class UseParameterValuesAsCalledRoots implements
        CalledRootFinderElement, ThreadAwareRootFinderElement {

    /** The main constructor */
    public UseParameterValuesAsCalledRoots(String specName, Parameter[] values) {
        this.specName = specName;
        // The caller's array is kept as is, so later changes to its elements change this element's
        // equality, its hash and the finders it creates.
        this.values = values;
    }
    
    /** Reader constructor */
    public UseParameterValuesAsCalledRoots(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION);
        this.specName = reader.readString();
        // The count sizes the array before any value is read; for a count of 2 the loop then calls
        // Parameter.read twice, consuming the two values written after it.
        this.values = new Parameter[reader.readInt32()];
        for (int i=0; i<this.values.length; ++i) {
            this.values[i] = Parameter.read(reader);
        }
    }
    
    /*
     * Implementation of Object#equals(Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof UseParameterValuesAsCalledRoots) {
            final UseParameterValuesAsCalledRoots other = (UseParameterValuesAsCalledRoots)obj;
            // Arrays.equals compares element by element, so the same values in a different order
            // are not equal.
            return (this.specName == null ? other.specName == null : this.specName.equals(other.specName))
                && Arrays.equals(this.values, other.values);
        } else {
            return false;
        }
    }
    
    /*
     * Implementation of Object#hashCode()
     */
    public int hashCode() {
        // Arrays.hashCode depends on element order, which matches the order-sensitive equals, and
        // it gives 0 for a null array.
        return 0x37673762
            ^ (this.specName == null ? 0 : this.specName.hashCode())
            ^ Arrays.hashCode(this.values);
    }

    /*
     * Implementation of Object#toString()
     */
    public String toString() {
        return "create a called root finder for the method parameter specification '"
            + this.specName + "' and the values " + Arrays.toString(this.values);
    }

    /*
     * Implementation of RootFinderElement#createRootFinder()
     */
    public CalledRootFinder createRootFinder() {
        // Each call passes the stored name and the same array to a new finder.
        return new CalledParameterValueRootFinder(this.specName, this.values);
    }

    /*
     * Implementation of Resource#write(ResourceWriter)
     */
    public void write (ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeString(this.specName);
        // The length is written before the values so that the reader constructor knows how many
        // Parameter.read calls to make.
        writer.writeInt32(this.values.length);
        for (int i=0; i<this.values.length; ++i) {
            this.values[i].write(writer);
        }
    }

    private final String specName;
    private final Parameter[] values;
    
    private static final String TAG = "create called root finder from parameter values";

    /*
     * Implementation of Element#getTag()
     */
    public String getTag() {
        return TAG;
    }

    // The current version
    private static final int VERSION = 0;
}
