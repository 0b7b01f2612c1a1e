/*
 * Builds resource names for a tree of filter entities. It names the tree model and, from the
 * filter entity paths selected in it, the called and calling views in self and total variants. The
 * selection is taken as paths rather than single entities and becomes a ShiftBy...Path element on
 * top of getBaseName(). Each calling name is its called counterpart followed by SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledFilterTreeControllerImpl extends AbstractCalledController<CalledFilterTreeController, TypedTreeModel> implements CalledFilterTreeController {

	public CalledFilterTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// Self and total differ only in the element type; both receive the same selected paths,
		// read fresh on each call.
		return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getModel().getSelectedFilterEntityPaths()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getModel().getSelectedFilterEntityPaths()));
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
		// Requires the last element of this controller's resource name to be a
		// CreateCalledFilterTreeController, whose filters feed the tree provider; any other type
		// makes the cast throw.
		Elements.CreateCalledFilterTreeController createController = (Elements.CreateCalledFilterTreeController) getResourceName().getLastElement();
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledFilterTreeProvider(createController.getFilters())).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
}
