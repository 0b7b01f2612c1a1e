/*
 * Builds resource names for a flat statistic of called methods. The methods selected in the table
 * become called roots, paired with a filter for those methods and one for their inlined
 * occurrences, both produced by inherited helpers. Only total names are provided, and the calling
 * name is the called name plus SwitchToCalling. The model name is built from the base name alone.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticControllerImpl extends AbstractCalledController<CalledMethodStatisticController, TypedTableModel> implements CalledMethodStatisticController {

	public CalledMethodStatisticControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// One selection array drives the roots and both filters, and all of them are recomputed on
		// every call.
		MethodObject[] methodObjects = getModel().getSelectedMethods();
		MethodFilter methodFilter = getFilterForMethods(methodObjects);
		MethodFilter inlineFilter = getFilterForInlinedMethods(methodObjects);
		return getBaseName().addElement(new UseMethodsAsCalledRoots(methodObjects, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Built on getSelectedCalledNameTotal, so any change to the called name carries over to
		// this one.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
