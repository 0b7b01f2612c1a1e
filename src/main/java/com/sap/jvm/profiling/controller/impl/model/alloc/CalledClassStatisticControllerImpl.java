/*
 * Builds a per-class allocation table for the called view and turns the selected classes into
 * filtered resource names. getSelectedCalledNameTotal wraps the selected classes and the session
 * in a FilterAllocatedObjectByClass element. The calling name adds top-of-stack roots and
 * SwitchToCalling to that filtered name. Whether an array-length statistic can follow depends on
 * the current selection.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledClassStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Default implementation of the {@link CalledClassStatisticController}.
 */
public final class CalledClassStatisticControllerImpl extends AbstractCalledController<CalledClassStatisticController, TypedTableModel> implements
		CalledClassStatisticController {

	/**
	 * Creates the {@link CalledClassStatisticController}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledClassStatisticController} cannot
	 *             be created
	 */
	public CalledClassStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The session is passed along with the classes, so the filter is tied to this controller's
		// session.
		return getBaseName().addElement(new FilterAllocatedObjectByClass(getSession(), getModel().getSelectedClasses()));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The roots are taken from the filtered called name, so the calling view covers only
		// allocations of the selected classes.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	}

	@Override
	public boolean canGetArrayLengthStatistic() {
		// Unlike the array-length controllers, which always return true, this is true only when
		// the model reports that the selection contains nothing but array classes.
		return getModel().onlyArraysSelected();
	}

	@Override
	protected ResourceName getModelName() {
		// Provider first, then the typed table model, both appended to the same base name.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledClassStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
