package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**Class used to create a calling root finder that uses the selected classes as roots.
 */
public final class UseClassesAsCallingRoots extends ClassesWithInlineBase implements CallingRootFinderElement {

    private static final String TAG = "create calling root finder from classes";
    
    /**Default creation element with an empty list of class objects and no filter.*/
    public UseClassesAsCallingRoots() {
        // No classes, and both the compare filter and the inline filter are null, as the
        // constructor below permits.
        super(new ClassObject[0], null, null);
    }

    /**Creates a root finder element with the given class objects and the given method filter.
     * 
     * @param classes - the class objects to use
     * @param filter - the filter used for the compare action of methods, may be <code>null</code>  
     * @param inlineFilter - the inline filter used for expanding roots by inline methods, may be <code>null</code>
     */
    public UseClassesAsCallingRoots(ClassObject[] classes, MethodFilter filter, MethodFilter inlineFilter) {
        super(classes, filter, inlineFilter);
    }
    
    /**Creates a root finder element from a resource reader.
     * 
     * @param reader - the reader used for the creation
     * @throws IOException - if reading fails
     */
    public UseClassesAsCallingRoots(ResourceReader reader) throws IOException {
        super(reader);
    }
    
    @Override
    public boolean equals(Object obj) {
        // The class is final, so only this exact class passes. A called-root element with the same
        // classes is never equal to this one.
        if (obj instanceof UseClassesAsCallingRoots) {
            return super.equals(obj);
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the classes and the inline filter are shown. The compare filter does not appear in
        // this text.
        return "create a calling root finder for the selected classes " + Arrays.toString(getClasses())
            + " with inline filter " + getInlineFilter();
    }

    public CallingRootFinder createRootFinder() {
        // Building the finder is left to the base class, which holds the classes and both filters.
        return asCallingRootFinder();
    }

    public String getTag() {
        return TAG;
    }
}
