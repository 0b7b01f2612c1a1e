/*
 * Static helpers for snapshot resources. A single ResourceHandlerFactoryImpl is created when the
 * class loads and is shared by every getFactory call. getAnnotationSlot builds on
 * getAnnotationElement to read the slot of a resource name's annotation element.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.impl.ResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;
import com.sap.jvm.tracing.Trace;

public class SnapshotResouceUtil {
	
	private static ResourceHandlerFactoryImpl impl = new ResourceHandlerFactoryImpl();

	public static AbstractResourceHandlerFactory getFactory() {
		return impl;
	}
	
	/**
	 * Returns the first element of the name that is AnnotationAssociated. If there is none, it
	 * logs an error and fails the assertion when assertions are on; otherwise it returns null, and
	 * getAnnotationSlot then throws NullPointerException.
	 */
	public static AnnotationAssociated getAnnotationElement(ResourceName name) {
		for (ResourceNameElement element : name) {
			if (element instanceof AnnotationAssociated) {
				return (AnnotationAssociated)element;
			}
		}
		Trace.error(() -> "Found no annotation associated element in " + name);
		assert false;
		return null;
	}
	
	public static int getAnnotationSlot(ResourceName name) {
		return getAnnotationElement(name).getAnnotationSlot();
	}

}
