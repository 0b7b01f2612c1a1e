/*
 * Drives the called-side filter tree and overrides both the self and the total variants of the
 * called and calling names, each built from the tree's selected filter entity paths. Each calling
 * name is the matching called name followed by SwitchToCalling. The tree model name takes its
 * filters from the last element of this controller's resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.model.net.Elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledFilterTreeControllerImpl
		extends
		AbstractCalledController<CalledFilterTreeController, TypedTreeModel>
		implements CalledFilterTreeController {
	public CalledFilterTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// Uses the selected filter entity paths rather than flat entities. The total variant below
		// differs only in using the total-path shift element.
		return getBaseName().addElement(
				new ShiftByCalledFilterEntitySelfPath(getModel().getSelectedFilterEntityPaths()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(
				new ShiftByCalledFilterEntityTotalPath(getModel().getSelectedFilterEntityPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		// For base name B, the result is B + ShiftByCalledFilterEntitySelfPath + SwitchToCalling;
		// the total variant below follows the same pattern with the total-path element.
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Precondition: the resource name must end in a CreateCalledFilterTreeController element,
		// or this cast throws ClassCastException. The result ends in a typed tree model element,
		// not a table model element.
		CreateCalledFilterTreeController element = (CreateCalledFilterTreeController) getResourceName().getLastElement();
		return getBaseName().addElement(new CreateCalledFilterTreeProvider(element.getFilters())).addElement(new CreateTypedTreeModel());
	}

}
