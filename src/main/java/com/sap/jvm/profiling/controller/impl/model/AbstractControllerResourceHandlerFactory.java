/*
 * Holds a list of resource handlers that subclasses fill. get returns the first handler, in list
 * order, whose canHandle accepts the name, or null when none does.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;

import java.util.ArrayList;

public abstract class AbstractControllerResourceHandlerFactory {

	protected ArrayList<ResourceHandler> handlers = new ArrayList<ResourceHandler>();

	public ResourceHandler get(ResourceName resourceName) {
		for (ResourceHandler entry : handlers) {
			if (entry.canHandle(resourceName)) {
				return entry;
			}
		}
		return null;
	}

}
