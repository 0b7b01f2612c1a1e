/*
 * Builds the controller for an allocated-class filter by extending a controller's resource name;
 * the generation controllers in this package call it.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

public class CallingUtils {

	public static ResourceController<?> filterByAllocatedClass(ResourceName parent, ClassFilter[] filters) throws IOException
	{
		// The filter goes after the whole parent name, and then parent's last element is appended
		// again. For example, [A, B] becomes [A, B, filter, B].
		ResourceName name = parent.addElement(new FilterAllocatedObjectByFilter(filters));
		name = name.addElement(parent.getLastElement());
		
		// Parent is passed with the new name, so the lookup knows which controller the filtered
		// one was derived from.
		return ResourceControllerUtils.getResourceController(parent, name);
	}
}
