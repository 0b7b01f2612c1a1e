package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodFilterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**Class used to create a called root finder that uses the selected methods as roots.
 */
public final class UseMethodsAsCalledRoots extends MethodsWithInlineBase implements CalledRootFinderElement {

    private static final String TAG = "create called root finder from methods";
    
    /**Default creation element with an empty list of methods and no filter.*/
    public UseMethodsAsCalledRoots() {
        // No methods, and both the compare filter and the inline filter are null, as the
        // constructor below permits.
        super(new MethodObject[0], null, null);
    }

    /**Creates a root finder element with the given methods and the given method filter.
     * 
     * @param methods - the methods to use
     * @param filter - the filter used for the compare action of methods, may be <code>null</code>
     * @param inlineFilter - the inline filter used for expanding roots by inline methods, may be <code>null</code>
     */
    public UseMethodsAsCalledRoots(MethodObject[] methods, MethodFilter filter, MethodFilter inlineFilter) {
        super(methods, filter, inlineFilter);
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UseMethodsAsCalledRoots(ResourceReader reader) throws IOException {
        super(reader);
    }
    
    @Override
    public boolean equals(Object obj) {
        // The class is final, so only this exact class passes. A calling-root element with the
        // same methods is never equal to this one.
        if (obj instanceof UseMethodsAsCalledRoots) {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the methods and the inline filter are shown. The compare filter does not appear in
        // this text.
        return "create a called root finder for the selected methods " + Arrays.toString(getMethods())
            + " with inline filter " + getInlineFilter();
    }

    public CalledRootFinder createRootFinder() {
        // The finder is built directly from the compare filter and the inline filter. The method
        // array itself is not passed, unlike the calling variant, which delegates to the base
        // class.
        return new CalledMethodFilterRootFinder(getFilter(), getInlineFilter());
    }

    public String getTag() {
        return TAG;
    }
}
