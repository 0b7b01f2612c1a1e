/*
 * Drives the called-side filter statistic table and overrides both the self and the total variants
 * of the called and calling names. Each calling name is the matching called name followed by
 * SwitchToCalling. The table model name takes its filters from the last element of this
 * controller's own resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.model.net.Elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class CalledFilterStatisticControllerImpl extends AbstractCalledController<CalledFilterStatisticController, TypedTableModel> implements CalledFilterStatisticController {
	public CalledFilterStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// The self and total variants differ only in which roots element wraps the model's
		// currently selected filter entities.
		return getBaseName().addElement(
				new UseCalledFilterCombinerBottomSelfAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(
				new UseCalledFilterCombinerBottomTotalAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		// Derived from the self called name, so base name B becomes B +
		// UseCalledFilterCombinerBottomSelfAsRoots + SwitchToCalling. No top-of-stack roots
		// element is inserted here.
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Precondition: the resource name must end in a CreateCalledFilterStatisticController
		// element, because any other last element makes this cast throw ClassCastException. The
		// filters that element carries parameterise the provider.
		CreateCalledFilterStatisticController element = (CreateCalledFilterStatisticController) getResourceName().getLastElement();
		return getBaseName().addElement(new CreateCalledFilterStatisticProvider(element.getFilters())).addElement(new CreateTypedTableModel());
	}
}
