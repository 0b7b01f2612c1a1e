/*
 * Builds the resource names behind a calling-side method statistic table; every name starts from
 * the base name and has elements appended to it. The model name describes the table's data, and
 * the two selection names describe the methods currently selected. The called-side selection name
 * is the calling-side one with one extra switch element, so both sides always cover the same
 * methods.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Controller for maintaining the CallingMethodStatistic view.
 * 
 */
public final class CallingMethodStatisticControllerImpl 
extends AbstractCallingController<CallingMethodStatisticController, TypedTableModel> 
implements CallingMethodStatisticController {
	public CallingMethodStatisticControllerImpl(final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Reuses the calling-side name, so the called view covers exactly the same methods, roots
		// and filters; only the trailing SwitchToCalled element differs.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selection is read from the model on each call, so the name reflects the rows
		// selected now, not the rows selected when the controller was built.
		final MethodObject[] methods = getModel().getSelectedMethods();
		final MethodFilter methodFilter = getFilterForMethods(methods);
		// Both filters are derived from the same methods array, and all three values travel
		// together in one root element.
		final MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
		return getBaseName().addElement(new UseMethodsAsCallingRoots(methods, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element is appended before the typed table model element, so the name ends
		// in the table model element.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
