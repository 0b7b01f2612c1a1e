/*
 * Builds a table of allocations grouped by filter entity and turns a selection into self and total
 * resource names. The self and total called names each append a combiner element built from the
 * selected filter entities. The calling names append only SwitchToCalling, without the
 * UseTopOfStackAsCalledRoots step used by the class and array controllers. getModelName reads the
 * filters from the last element of this controller's own resource name and passes them to the
 * provider.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

/**
 * Default implementation of the {@link CalledFilterStatisticController}.
 */
public final class CalledFilterStatisticControllerImpl extends AbstractCalledController<CalledFilterStatisticController, TypedTableModel> implements
		CalledFilterStatisticController {

	/**
	 * Creates the {@link CalledFilterStatisticController}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledFilterStatisticController} cannot
	 *             be created
	 */
	public CalledFilterStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// True is handed to the base controller like the other Called* controllers.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// The self variant uses the bottom-self combiner, while getSelectedCalledNameTotal uses
		// the bottom-total combiner on the same selected entities.
		return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		// The combiner element already sets the roots, so this appends only the switch to calling.
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The cast requires that this controller was created from a name ending in
		// CreateCalledFilterStatisticController; any other last element throws ClassCastException
		// here.
		Elements.CreateCalledFilterStatisticController element = (Elements.CreateCalledFilterStatisticController) getResourceName().getLastElement();
		// The provider receives the same filters the controller was created with, so the table's
		// groups match the entities the selection methods pass to the combiners.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledFilterStatisticProvider(element.getFilters()))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
