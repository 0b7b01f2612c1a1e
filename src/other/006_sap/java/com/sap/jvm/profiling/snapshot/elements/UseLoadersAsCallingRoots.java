package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.LoadersWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**Class used to create a calling root finder that uses class loader samples as roots.
 */
public final class UseLoadersAsCallingRoots extends LoadersWithInlineBase implements CallingRootFinderElement {

    private static final String TAG = "create calling root finder from class loaders";
    
    /**Default creation element with an empty list of class loaders and no filter.*/
    public UseLoadersAsCallingRoots() {
        // No class loaders, and both the compare filter and the inline filter are null, as the
        // constructor below permits.
        super(new ClassLoaderObject[0], null, null);
    }

    /**Creates a root finder element with the given class loaders and the given method filter.
     * 
     * @param loaders - the class loaders to use
     * @param filter - the filter used for the compare action of methods, may be <code>null</code>  
     * @param inlineFilter - the inline filter used for expanding roots by inline methods, may be <code>null</code>
     */
    public UseLoadersAsCallingRoots(ClassLoaderObject[] loaders, MethodFilter filter, MethodFilter inlineFilter) {
        super(loaders, filter, inlineFilter);
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UseLoadersAsCallingRoots(ResourceReader reader) throws IOException {
        super(reader);
    }
    
    @Override
    public boolean equals(Object obj) {
        // The class is final, so only this exact class passes. A called-root element with the same
        // loaders is never equal to this one.
        if (obj instanceof UseLoadersAsCallingRoots) {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the loaders and the inline filter are shown. The compare filter does not appear in
        // this text.
        return "create a calling root finder for the selected class loaders " + Arrays.toString(getLoaders())
            + " with inline filter " + getInlineFilter();
    }

    public CallingRootFinder createRootFinder() {
        // Building the finder is left to the base class, which holds the loaders and both filters.
        return asCallingRootFinder();
    }

    public String getTag() {
        return TAG;
    }
}
