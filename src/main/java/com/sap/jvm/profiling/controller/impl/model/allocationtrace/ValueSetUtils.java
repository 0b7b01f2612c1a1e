/*
 * Builds the resource name of an array length histogram controller for the allocation trace and
 * fetches that controller. getArrayLengthHistogramController asks getBaseName for a name in the
 * called view, appends a CreateArrayLengthHistogramController element to it, and passes the parent
 * plus that name to ResourceControllerUtils. It casts the result to
 * ArrayLengthHistogramController. isCalled decides whether a name is already in the called view,
 * which keeps getBaseName from adding a needless switch element.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateArrayLengthHistogramController;
import com.sap.jvm.profiling.controller.model.allocationtrace.ArrayLengthHistogramController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class ValueSetUtils {

	public static ArrayLengthHistogramController getArrayLengthHistogramController(ResourceName selectedName, ResourceName parent) throws IOException {
		ResourceName baseName;
		ResourceName resourceName;
		// useSelection is always true here, so the base comes from selectedName; parent is used
		// only for the controller lookup.
		baseName = getBaseName(selectedName, parent, true);
		resourceName = baseName.addElement(new CreateArrayLengthHistogramController());
		return (ArrayLengthHistogramController) ResourceControllerUtils.getResourceController(parent, resourceName);
	}


	/**
	 * If useSelection is set, the base is selectedName; otherwise it is name. A base already in
	 * the called view is returned as is; any other base gets a SwitchToCalled element appended.
	 */
	private static ResourceName getBaseName(ResourceName selectedName, ResourceName name, boolean useSelection) {
		if (useSelection) {
			if (isCalled(selectedName)) {
				return selectedName;
			}
			return selectedName.addElement(new SwitchToCalled());
		}
		if (isCalled(name)) {
			return name;
		}
		return name.addElement(new SwitchToCalled());
	}


	/**
	 * The last SwitchToCalling or SwitchToCalled element in the name decides, and a name with
	 * neither counts as called. For example, [SwitchToCalling, X, SwitchToCalled] gives true, and
	 * [SwitchToCalled, SwitchToCalling] gives false.
	 */
	private static boolean isCalled(ResourceName name) {
		boolean result;
		result = true;
		for (ResourceNameElement element : name) {
			if (element instanceof SwitchToCalling) {
				result = false;
			} else if (element instanceof SwitchToCalled) {
				result = true;
			}
		}
		return result;
	}
}
