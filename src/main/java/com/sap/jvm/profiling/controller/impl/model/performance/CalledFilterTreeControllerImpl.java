/*
 * Builds the resource names behind a tree controller for called filters. The selected-name hooks
 * shift the base name by the selected filter entity paths, with one element for self and one for
 * total. Each calling name is the matching called name plus SwitchToCalling, so a base name of N
 * elements gives called names of N+1 and calling names of N+2. The model name reads the filters
 * from the element that created the controller and appends a tree provider, then a typed tree
 * model.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledFilterTreeControllerImpl extends AbstractCalledController<CalledFilterTreeController, TypedTreeModel> implements CalledFilterTreeController {
	
	public CalledFilterTreeControllerImpl(ResourceName name,
		ProgressReporter progressReporter)
			throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// Uses entity paths rather than plain entities, because a selected tree node is identified
		// by its path through the filter tree.
		return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getSelectedFilterEntityPaths()));
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getSelectedFilterEntityPaths()));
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
		// The cast relies on the last element of the resource name being a
		// CreateCalledFilterTreeController. It throws ClassCastException otherwise.
		CreateCalledFilterTreeController element = (CreateCalledFilterTreeController)getResourceName().getLastElement();
		return getBaseName().addElement(new CreateCalledFilterTreeProvider(element.getFilters())).addElement(new CreateTypedTreeModel());
	}

}
