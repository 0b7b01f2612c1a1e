/*
 * Builds the resource names behind a table controller for statistics grouped by called filter.
 * Each selected-name hook appends one element to the base name: it turns the selected filter
 * entities into roots, with separate variants for self and total. The calling variants reuse those
 * names and add a SwitchToCalling element on top, so the called and calling views always start
 * from the same selection. The model name comes from the filters stored in the element that
 * created this controller, followed by a provider element and a typed table model element.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class CalledFilterStatisticControllerImpl extends AbstractCalledController<CalledFilterStatisticController, TypedTableModel> implements CalledFilterStatisticController {
	
	public CalledFilterStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getSelectedFilterEntities()));
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getSelectedFilterEntities()));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		// Because this is built on the self called name, any change to how self roots are chosen
		// also reaches the calling view. With a base name of N elements the result has N+2.
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The last element of this controller's own resource name must be a
		// CreateCalledFilterStatisticController. Any other element type makes this cast throw
		// ClassCastException.
		CreateCalledFilterStatisticController element = (CreateCalledFilterStatisticController)getResourceName().getLastElement();
		return getBaseName().addElement(new CreateCalledFilterStatisticProvider(element.getFilters())).addElement(new CreateTypedTableModel());
	}

}
