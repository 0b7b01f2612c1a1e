/*
 * Builds resource names for the called-side statistic grouped by thread id, by appending elements
 * to the name from getBaseName. getModelName chains a provider element and a typed table model
 * element. The called-side name filters the base name by the thread ids and names selected in that
 * model. The calling-side name adds top-of-stack called roots to that filtered name and then
 * switches to the calling direction.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledThreadIdStatisticController}.
 */
public final class CalledThreadIdStatisticControllerImpl
	extends AbstractCalledController<CalledThreadIdStatisticController, TypedTableModel> 
	implements CalledThreadIdStatisticController {

	/**
	 * Constructs a new CalledThreadIdStatistic controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected ids and the selected names are both handed to one filter element, and both
		// are read from the model at call time.
		ThreadElements.FilterByThreadId filterElement = 
			new ThreadElements.FilterByThreadId(getModel().getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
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
			addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledThreadIdStatisticProvider()).
			addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
