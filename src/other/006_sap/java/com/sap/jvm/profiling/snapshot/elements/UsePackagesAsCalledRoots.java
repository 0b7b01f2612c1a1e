package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**Class used to create a called root finder that uses the selected packages as roots.
 * 
 * @see UseClassesAsCalledRoots
 */
public final class UsePackagesAsCalledRoots extends PackagesWithInlineBase implements CalledRootFinderElement {


    private static final String TAG = "create called root finder from packages";
    
    /**Default creation element with an empty list of packages and no filter.*/
    public UsePackagesAsCalledRoots() {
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
    public UsePackagesAsCalledRoots(PackageName[] packages, MethodFilter filter, MethodFilter inlineFilter) {
        super(packages, filter, inlineFilter);
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UsePackagesAsCalledRoots(ResourceReader reader) throws IOException {
        // Passes false, whereas UseSubPackagesAsCalledRoots passes true for the same base. The
        // flag must stay matched to this class.
        super(reader, false);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UsePackagesAsCalledRoots) {
            // The class is final, so only this exact class passes. Calling-root and sub-package
            // elements with the same packages are never equal to this one.
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        return "create a called root finder for the selected packages " + Arrays.toString(getPackages())
            + " with inline filter " + getInlineFilter();
    }

    public CalledRootFinder createRootFinder() {
        // Building the finder is left to the base class, which holds the packages and both
        // filters.
        return asCalledRootFinder();
    }

    public String getTag() {
        return TAG;
    }
}
