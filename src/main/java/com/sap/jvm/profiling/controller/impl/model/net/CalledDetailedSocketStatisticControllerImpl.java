/*
 * Drives the called-side detailed socket statistic table by turning the current model selection
 * into resource names, each built by appending elements to the base name. The calling name extends
 * the called total name, and the table model name is built from the base name alone.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledDetailedSocketStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledDetailedSocketStatisticControllerImpl
		extends
		AbstractCalledController<CalledDetailedSocketStatisticController, TypedTableModel>
		implements CalledDetailedSocketStatisticController {

	public CalledDetailedSocketStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super (name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter combines three current model selections: socket ids queried with false,
		// socket ids queried with true, and file descriptors. The resulting name therefore changes
		// whenever the selection changes.
		FilterBySocketId filterElement = new FilterBySocketId(getModel().getSelectedSocketIds(false), getModel().getSelectedSocketIds(true), getModel().getSelectedFileDescriptors());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Builds on the called total name. For base name B, the result is B + FilterBySocketId +
		// UseTopOfStackAsCalledRoots + SwitchToCalling, chained in exactly this order.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// Ignores the selection: the model name is the base name plus the provider element plus
		// the typed table model element.
		return getBaseName().addElement(new CreateCalledDetailedSocketStatisticProvider()).addElement(new CreateTypedTableModel());
	}

}
