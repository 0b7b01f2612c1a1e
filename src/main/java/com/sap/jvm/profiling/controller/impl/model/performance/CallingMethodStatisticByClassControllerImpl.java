/*
 * Provides the calling-side statistic grouped by class on top of AbstractCallingController by
 * supplying three resource names. The calling name roots the call data at the currently selected
 * classes and carries a method filter and an inline filter. The called name is that calling name
 * plus SwitchToCalled. The model name stacks a provider and a typed table model on the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByClassController}.
 */
public final class CallingMethodStatisticByClassControllerImpl extends AbstractCallingController<CallingMethodStatisticByClassController, TypedTableModel> implements CallingMethodStatisticByClassController {

	/**
	 * This is the implementation of {@link CallingMethodStatisticByClassController}.
	 * 
	 * @param name the resource name of the element of this controller 
	 * @param reporter the progress reporter
	 * @throws IOException if an I/O error occurs
	 */
	public CallingMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {		
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The calling name is rebuilt on every call, so the called name follows the class
		// selection at the time of the call.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {		
		ClassObject[] classes = getSelectedClasses();
		
		MethodFilter methodFilter = getFilterForClasses(classes);
		// Builds the inline filter from the selected classes, which are read again from
		// getSelectedClasses.
		MethodFilter inlineFilter = getFilterForInlinedClasses(getSelectedClasses());
		
		// The selected classes and both filters travel together in one UseClassesAsCallingRoots
		// element appended to the base name.
		return getBaseName().addElement(new UseClassesAsCallingRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The model name ignores the selection; it is the base name plus the provider element and
		// then the table-model element, in that order.
		return getBaseName()
				.addElement(new CreateCallingMethodStatisticByClassProvider())
				.addElement(new CreateTypedTableModel());
	}
}
