package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**Class used to create a calling root finder that uses the selected packages as roots.
 * 
 * @see UseClassesAsCallingRoots
 */
public final class UsePackagesAsCallingRoots extends PackagesWithInlineBase implements CallingRootFinderElement {

    private static final String TAG = "create calling root finder from packages";
    
    /**Default creation element with an empty list of packages and no filter.*/
    public UsePackagesAsCallingRoots() {
        // No packages, and both the compare filter and the inline filter are null, as the
        // constructor below permits.
        super(new PackageName[0], null, null);
    }

    /**Creates a root finder element with the given packages and the given method filter.
     * 
     * @param packages - the packages to use
     * @param filter - the filter used for the compare action of methods, may be <code>null</code>  
     * @param inlineFilter - the inline filter used for expanding roots by inline methods, may be <code>null</code>
     */
    public UsePackagesAsCallingRoots(PackageName[] packages, MethodFilter filter, MethodFilter inlineFilter) {
        super(packages, filter, inlineFilter);
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UsePackagesAsCallingRoots(ResourceReader reader) throws IOException {
        // Passes false, whereas UseSubPackagesAsCalledRoots passes true for the same base. The
        // flag must stay matched to this class.
        super(reader, false);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UsePackagesAsCallingRoots) {
            // The class is final, so only this exact class passes. A called-root element with the
            // same packages is never equal to this one.
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        return "create a calling root finder for the selected packages " + Arrays.toString(getPackages())
            + " with inline filter " + getInlineFilter();
    }

    public CallingRootFinder createRootFinder() {
        // Building the finder is left to the base class, which holds the packages and both
        // filters.
        return asCallingRootFinder();
    }
    
    public String getTag() {
        return TAG;
    }
}
