package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.presentation.impl.resource.ResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.Resource;

/**
 * Utility to create presentation resources
 */
public class PresentationResourceUtil {
	/**
	 * One factory is created at class load and shared by every caller of getFactory.
	 */
	private static ResourceHandlerFactoryImpl impl = new ResourceHandlerFactoryImpl();
	
	/**
	 * Gets a resource handler factory
	 * @return a resource handler factory
	 */
	public static AbstractResourceHandlerFactory<? extends Resource> getFactory() {
		return impl;
	}
}
