/*
 * Builds resource names for a statistic table over filter entities. It names the table model
 * itself and, from whatever filter entities are selected in that model, the called and calling
 * views in self and total variants. Every name starts from getBaseName(). Each calling name is the
 * matching called name plus a SwitchToCalling element, so both follow the same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class CalledFilterStatisticControllerImpl extends AbstractCalledController<CalledFilterStatisticController, TypedTableModel> implements CalledFilterStatisticController {

	public CalledFilterStatisticControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// Reads the model's selection on each call, so the name follows later selection changes
		// rather than a value fixed at construction.
		return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getModel().getSelectedFilterEntities()));
	}

	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The last element of this controller's own resource name must be a
		// CreateCalledFilterStatisticController, or this cast throws ClassCastException. Its
		// filters are handed to the provider element.
		Elements.CreateCalledFilterStatisticController createController = (Elements.CreateCalledFilterStatisticController) getResourceName().getLastElement();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledFilterStatisticProvider(createController.getFilters())).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
