/*
 * Holds one method parameter specification name and produces called root finders that find roots
 * by that specification. The name is the whole state: it is set once, read back through
 * getSpecName, persisted by write and restored by the reader constructor. The reader constructor
 * must consume the fields in the same order that write produces them.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodParameterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;
import com.sap.jvm.profiling.snapshot.util.MptSpecNameAssociated;

import java.io.IOException;

/**
 * This class is used to create called root finders
 * that create roots depending on method parameters
 * 
 */
public final class UseMethodParameterAsCalledRoots implements
        CalledRootFinderElement, ThreadAwareRootFinderElement,
        MptSpecNameAssociated {

    /** The main constructor */
    public UseMethodParameterAsCalledRoots(String specName) {
        this.specName = specName;
    }
    
    /** Reader constructor */
    public UseMethodParameterAsCalledRoots(ResourceReader reader) throws IOException {
        // Reads the version field first and the name second, the same order write emits them;
        // swapping the two would misread every stored element.
        reader.readVersion(VERSION);
        this.specName = reader.readString();
    }
    
    /*
     * Implementation of Object#equals(Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof UseMethodParameterAsCalledRoots) {
            final UseMethodParameterAsCalledRoots other = (UseMethodParameterAsCalledRoots)obj;
            // The comparison is null-safe: two elements with null names are equal, and a null name
            // never equals a non-null one.
            return this.specName == null ? other.specName == null : this.specName.equals(other.specName);
        } else {
            return false;
        }
    }
    
    /*
     * Implementation of Object#hashCode()
     */
    public int hashCode() {
        // A null name contributes 0, so its hash is the constant alone; equal names give equal
        // hashes, which keeps hashCode consistent with equals.
        return 0x37673762
            ^ (this.specName == null ? 0 : this.specName.hashCode());
    }

    /*
     * Implementation of Object#toString()
     */
    public String toString() {
        return "create a called root finder for the method parameter specification '"
            + this.specName + "'";
    }

    /*
     * Implementation of RootFinderElement#createRootFinder()
     */
    public CalledRootFinder createRootFinder() {
        // Each call builds a new finder from the stored name.
        return new CalledMethodParameterRootFinder(this.specName);
    }

    /*
     * Implementation of Resource#write(ResourceWriter)
     */
    public void write (ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeString(this.specName);
    }

    /*
     * Implementation of MptSpecNameAssociated#getSpecName()
     */
    public String getSpecName() {
        return this.specName;
    }
    
    /**
     * Final and set only by the two constructors.
     */
    private final String specName;
    
    private static final String TAG = "create called root finder from method parameters";

    /*
     * Implementation of Element#getTag()
     */
    public String getTag() {
        return TAG;
    }

    // The current version
    private static final int VERSION = 0;
}
