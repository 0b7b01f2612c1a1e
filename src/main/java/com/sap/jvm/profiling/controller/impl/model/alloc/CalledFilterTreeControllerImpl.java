/*
 * Builds a tree of allocations grouped by filter entity paths for the called view and derives self
 * and total resource names from the selected paths. The called names shift the base name by the
 * selected paths, one for self and one for total. The calling names append SwitchToCalling to
 * those shifted names. getModelName takes the filters from the last element of this controller's
 * resource name and hands them to a tree provider, followed by a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Default implementation of the {@link CalledFilterTreeController}.
 */
public final class CalledFilterTreeControllerImpl extends AbstractCalledController<CalledFilterTreeController, TypedTreeModel> implements
		CalledFilterTreeController {

	/**
	 * Creates the {@link CalledFilterTreeController}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledFilterTreeController} cannot be
	 *             created
	 */
	public CalledFilterTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Uses true for the base flag, as the other Called* controllers do.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameSelf() {
		// Paths come from the tree model rather than flat entities, so the shift follows the
		// selected tree nodes; the total variant differs only in using
		// ShiftByCalledFilterEntityTotalPath.
		return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getModel().getSelectedFilterEntityPaths()));
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getModel().getSelectedFilterEntityPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameSelf() {
		// No top-of-stack root step is added; the shift element already re-roots the tree at the
		// selected paths.
		return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Requires the last element of this resource name to be CreateCalledFilterTreeController;
		// anything else makes the cast throw ClassCastException.
		Elements.CreateCalledFilterTreeController element = (Elements.CreateCalledFilterTreeController) getResourceName().getLastElement();
		// The filters recovered above configure the provider, so the tree is built with the same
		// filters this controller was created with.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledFilterTreeProvider(element.getFilters()))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
