/*
 * Looks up a resource controller by name through the name's own resource manager, records the
 * parent link, and tells typed controllers who their parent is. The lookup runs under a fresh
 * progress reporter, which is finished before the parent is set.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class ResourceControllerUtils {
	
	public static ResourceController<?> getResourceController(ResourceName parent, ResourceName name) throws IOException { 
		ResourceManager manager = name.getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ResourceController<?> result = (ResourceController<?>) manager.get(name, reporter);
		reporter.finish();
		// The parent is set before result.getParent() is read below. Only AbstractTypedController
		// instances get notifyOfParent; any other controller is returned without that call.
		manager.setParent(parent, name);
		if (result instanceof AbstractTypedController<?>) {
			ResourceController<?> parentController = result.getParent();
			AbstractTypedController<?> controllerImpl = (AbstractTypedController<?>) result;
			controllerImpl.notifyOfParent(parentController);
		}
		return result;
	}
}
