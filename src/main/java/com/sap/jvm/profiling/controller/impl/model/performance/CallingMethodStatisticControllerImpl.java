/*
 * Provides the calling-side statistic for individually selected methods on top of
 * AbstractCallingController. The selected methods become calling roots on the base name, with a
 * method filter and an inline filter built for them. SwitchToCalled after that calling name gives
 * the called name. The table model name is the base name plus a method provider and a typed table
 * model, whatever is selected.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticController}.
 */
public final class CallingMethodStatisticControllerImpl extends AbstractCallingController<CallingMethodStatisticController, TypedTableModel> implements CallingMethodStatisticController {

	/**
	 * This is the implementation of {@link CallingMethodStatisticController}.
	 * 
	 * @param name the resource name of the element of this controller 
	 * @param reporter the progress reporter
	 * @throws IOException if an I/O error occurs
	 */
	public CallingMethodStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {		
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Builds on the freshly computed calling name, so the called view uses the same method
		// roots and filters.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {		
		// The current method selection is read here and becomes the set of calling roots.
		MethodObject[] methods = getSelectedMethods();
		
		MethodFilter methodFilter = getFilterForMethods(methods);
		// The inline filter is built from a second call to getSelectedMethods rather than from the
		// methods array.
		MethodFilter inlineFilter = getFilterForInlinedMethods(getSelectedMethods());
		
		// UseMethodsAsCallingRoots holds the methods and both filters as a single element appended
		// to the base name.
		return getBaseName().addElement(new UseMethodsAsCallingRoots(methods, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The model name stays the same whatever is selected; the provider element precedes the
		// table-model element.
		return getBaseName()
				.addElement(new CreateCallingMethodStatisticProvider())
				.addElement(new CreateTypedTableModel());
	}
}
