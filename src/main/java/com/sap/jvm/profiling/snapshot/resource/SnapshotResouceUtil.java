/*
 * Static helpers for snapshot resources: one factory instance shared by every caller, and a lookup
 * that finds the first AnnotationAssociated element of a resource name and reads its annotation
 * slot.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.impl.ResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.tracing.Trace;

public class SnapshotResouceUtil {
    private static ResourceHandlerFactoryImpl impl = new ResourceHandlerFactoryImpl();
    
    public static AbstractResourceHandlerFactory<? extends Resource> getFactory() {
        return impl;
    }
    
    public static AnnotationAssociated getAnnotationElement(ResourceName name) {
        // Elements are scanned in iteration order, and the first match wins even if later elements
        // also match.
        for (ResourceNameElement element : name) {
            if (element instanceof AnnotationAssociated) {
                return (AnnotationAssociated) element;
            }
        }
        // With no match, an error is logged and an enabled assertion fails; with assertions off,
        // null is returned.
        Trace.error("Found no annotation associated element in %s", name);
        assert(false);
        return null;
    }
    
    /**
     * The name must contain an AnnotationAssociated element, because a null lookup result makes
     * this call throw NullPointerException.
     */
    public static int getAnnotationSlot(ResourceName name) {
        return getAnnotationElement(name).getAnnotationSlot();
    }
}
