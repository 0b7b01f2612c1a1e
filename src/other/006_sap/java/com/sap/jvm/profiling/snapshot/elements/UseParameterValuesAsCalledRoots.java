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
import java.util.Objects;

/**Class used to create a called root finder from a given method value parameter specification.
 */
public final class UseParameterValuesAsCalledRoots implements CalledRootFinderElement, ThreadAwareRootFinderElement {

    private static final String TAG = "create called root finder from parameter values";
    private static final int VERSION = 0;

    private final String specName;
    /**
     * Kept as given, not copied. Later changes by the caller to the array show up in equals,
     * hashCode, write and the root finder.
     */
    private final Parameter[] values;
    
    /**Default creation element without a specification name and with no values.*/
    public UseParameterValuesAsCalledRoots() {
        // Starts with zero values and no specification name.
        this(null, new Parameter[0]);
    }

    /**Creates a new called root finder element with the given specification name and values.
     * 
     * @param specName - the method parameter specification name
     * @param values - the parameter values to use
     */
    public UseParameterValuesAsCalledRoots(String specName, Parameter[] values) {
        this.specName = specName;
        this.values = values;
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UseParameterValuesAsCalledRoots(ResourceReader reader) throws IOException {
        // The read order is version, specification name, value count, then each value, mirroring
        // write.
        reader.readVersion(VERSION);
        specName = reader.readString();
        // A negative count read from the stream throws NegativeArraySizeException here.
        values = new Parameter[reader.readInt32()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Parameter.read(reader);
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UseParameterValuesAsCalledRoots) {
            UseParameterValuesAsCalledRoots other = (UseParameterValuesAsCalledRoots) obj;
            // Values are compared element by element, so order matters. For example, values [a, b]
            // and [b, a] are not equal.
            return Objects.equals(this.specName, other.specName) && Arrays.equals(this.values, other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches the element-wise Arrays.equals used in equals.
        return 0x37673762 ^ Objects.hashCode(specName) ^ Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return "create a called root finder for the method parameter specification '" + specName + "' and the values " + Arrays.toString(values);
    }

    public CalledRootFinder createRootFinder() {
        return new CalledParameterValueRootFinder(specName, values);
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeString(specName);
        // The count goes before the values so the reader can size its array before reading them.
        writer.writeInt32(values.length);
        for (Parameter value : values) {
            value.write(writer);
        }
    }
    
    public String getTag() {
        return TAG;
    }
}
