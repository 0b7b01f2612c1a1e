/*
 * Builds resource names for the called-method statistic over individual methods, by appending
 * elements to the name from getBaseName. getModelName chains a provider element and a typed table
 * model element. The selection methods read the methods selected in that model and make them
 * called roots, with one filter for those methods and one for their inlined forms. The
 * calling-side name is the called-side name with SwitchToCalling appended.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledMethodStatisticController}.
 */
public final class CalledMethodStatisticControllerImpl
	extends AbstractCalledController<CalledMethodStatisticController, TypedTableModel> 
	implements CalledMethodStatisticController {

	/**
	 * Constructs a new CalledMethodStatistic controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledMethodStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		MethodObject[] methods = getModel().getSelectedMethods();
		MethodFilter methodFilter = getFilterForMethods(methods);
		MethodFilter inlineFilter = getFilterForInlinedMethods(methods);
		// Each call reads the selection from getModel again, so the resulting name reflects the
		// rows selected at the time of the call.
		return getBaseName().addElement(new UseMethodsAsCalledRoots(methods, methodFilter, inlineFilter));
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		// No new roots are derived here; SwitchToCalling is applied on top of the method roots
		// already set by the called-side name.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
