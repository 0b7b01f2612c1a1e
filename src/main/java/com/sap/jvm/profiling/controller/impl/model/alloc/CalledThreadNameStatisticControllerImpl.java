/*
 * Builds resource names for the called-side statistic grouped by thread name, by appending
 * elements to the name from getBaseName. getModelName chains a provider element and a typed table
 * model element. The called-side name filters the base name only by the thread names selected in
 * that model; no thread ids are involved. The calling-side name extends that filtered name with
 * top-of-stack called roots and then SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledThreadNameStatisticController}.
 */
public final class CalledThreadNameStatisticControllerImpl
	extends AbstractCalledController<CalledThreadNameStatisticController, TypedTableModel> 
	implements CalledThreadNameStatisticController {

	/**
	 * Constructs a new CalledThreadNameStatistic controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledThreadNameStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		ThreadElements.FilterByThreadName filterElement = 
			new ThreadElements.FilterByThreadName(getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		// Roots are taken from the top of each stack first and the direction is switched
		// afterwards, the same order the other thread controllers use.
		return getSelectedCalledNameTotal().
			addElement(new UseTopOfStackAsCalledRoots()).
			addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().
			addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledThreadNameStatisticProvider()).
			addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
