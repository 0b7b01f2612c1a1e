/*
 * Supplies the resource handler framework with reflection-based snapshot resource handlers, one
 * per resource class.
 */
package com.sap.jvm.profiling.snapshot.impl;

import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * 
 * Factory that uses reflection for creating snapshot resource handlers.
 * 
 * 
 */
public class SnapshotResourceHandlerFactory extends AbstractResourceHandlerFactory<SnapshotResource> {
	/**
	 * Each call builds a new handler for the given element and class.
	 */
	protected ResourceHandler getHandler(
			ResourceNameElement element,
			Class<? extends SnapshotResource> resource) {
		return new SnapshotResourceHandler(element, resource);
	}
}
