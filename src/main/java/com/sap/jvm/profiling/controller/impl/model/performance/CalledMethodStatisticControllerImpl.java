/*
 * Builds the resource names behind a table controller for statistics of called methods. The total
 * called name turns the selected methods into roots and carries two filters derived from those
 * methods: one for the methods themselves and one for inlined methods. The total calling name is
 * the called name followed by SwitchToCalling. The model name appends a method statistic provider
 * and a typed table model to the base name, without using the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticControllerImpl extends AbstractCalledController<CalledMethodStatisticController, TypedTableModel> implements CalledMethodStatisticController {
	
	public CalledMethodStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected methods, their method filter and their inline filter are combined into one
		// UseMethodsAsCalledRoots element on top of the base name.
		MethodObject[] methodObjects = getSelectedMethods();
		MethodFilter methodFilter = getFilterForMethods(methodObjects);
		MethodFilter inlineFilter = getFilterForInlinedMethods(getSelectedMethods());
		return getBaseName().addElement(new UseMethodsAsCalledRoots(methodObjects, methodFilter, inlineFilter));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// With a base name of N elements, this name has N+2: the root element and the switch.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledMethodStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
