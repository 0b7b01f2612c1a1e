/*
 * Walks a resource name's elements in order and returns the spec name of the first
 * MptSpecNameAssociated element, or null when there is none.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.util.MptSpecNameAssociated;

public class MptUtils {
	public static String getMptSpecName(ResourceName name) {
		for (ResourceNameElement element : name) {
			if (element instanceof MptSpecNameAssociated) {
				return ((MptSpecNameAssociated) element).getSpecName();
			}
		}
		return null;
	}

}
