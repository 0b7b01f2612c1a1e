package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodParameterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;
import com.sap.jvm.profiling.snapshot.util.MptSpecNameAssociated;

import java.io.IOException;

/**Class used to create a called root finder from a given method index parameter specification.
 */
public final class UseMethodParameterAsCalledRoots implements CalledRootFinderElement, ThreadAwareRootFinderElement, MptSpecNameAssociated {

    private static final String TAG = "create called root finder from method parameters";
    /**
     * Written before the specification name and checked on read, so write and the reader
     * constructor must use the same value.
     */
    private static final int VERSION = 0;

    private final String specName;
    
    /**Default creation element without a specification name.*/
    public UseMethodParameterAsCalledRoots() {
        // No specification name is set, so toString shows it as null.
        specName = null;
    }
    
    /**Creates a root finder element for the method parameter specification name.
     * 
     * @param specName - the specification name used to store the parameters
     */
    public UseMethodParameterAsCalledRoots(String specName) {
        this.specName = specName;
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UseMethodParameterAsCalledRoots(ResourceReader reader) throws IOException {
        // The version is read before the string, matching the order used in write.
        reader.readVersion(VERSION);
        specName = reader.readString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UseMethodParameterAsCalledRoots) {
            UseMethodParameterAsCalledRoots other = (UseMethodParameterAsCalledRoots) obj;
            // The specification name is the only state, so two elements are equal exactly when
            // their names match.
            return this.specName == null ? other.specName == null : this.specName.equals(other.specName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0x37673762 ^ (specName == null ? 0 : specName.hashCode());
    }

    @Override
    public String toString() {
        return "create a called root finder for the method parameter specification '" + specName + "'";
    }

    public CalledRootFinder createRootFinder() {
        // A new finder is created on each call, configured by the specification name alone.
        return new CalledMethodParameterRootFinder(specName);
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // Written after the version, in the order the reader constructor expects.
        writer.writeString(specName);
    }
    
    public String getSpecName() {
        return specName;
    }

    public String getTag() {
        return TAG;
    }
}
