/*
 * Backs a table of selected sockets for the network trace and derives both the called and the
 * calling resource names from the socket rows currently selected in the model. The calling name is
 * built on top of the called name, so both always apply the same socket filter, and both change
 * whenever the selection changes.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class DetailedSocketStatisticControllerImpl
	extends AbstractCalledController<DetailedSocketStatisticController, TypedTableModel>
	implements DetailedSocketStatisticController{

    public DetailedSocketStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name, reporter, false);
    }

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Rebuilt from the model's current selection on every call: two socket id sets, chosen by
		// the boolean argument, plus the selected file descriptors.
		FilterBySocketId filterElement = new FilterBySocketId(
				getModel().getSelectedSocketIds(false),
				getModel().getSelectedSocketIds(true),
				getModel().getSelectedFileDescriptors()
		);
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Order matters here: the top-of-stack called roots are set on the filtered stack first,
		// and only then is the view switched to calling.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes before the table model element, so the table is created from
		// the detailed socket provider's output.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateDetailedSocketStatisticProvider())
							.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
