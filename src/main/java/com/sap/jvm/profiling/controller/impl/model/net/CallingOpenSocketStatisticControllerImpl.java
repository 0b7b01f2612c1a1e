/*
 * Builds the resource names for a table of open-socket statistics seen from the calling side. Its
 * own resource name must end with a creation element that holds the name of an open-socket filter
 * resource. Both the calling name and the model name read that filter name back from it. The
 * calling name appends a socket-connection filter for the model's selection and then the
 * open-socket filter. The called name adds a switch to the called side on top.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingOpenSocketStatisticControllerImpl extends AbstractCallingController<CallingOpenSocketStatisticController, TypedTableModel> implements CallingOpenSocketStatisticController {

	public CallingOpenSocketStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The cast requires the last element of this controller's resource name to be this
		// creation element; any other element type makes the cast throw a ClassCastException.
		final Elements.CreateCallingOpenSocketStatisticController createOpenSocketStatisticController = (Elements.CreateCallingOpenSocketStatisticController) this.getResourceName().getLastElement();
		final ResourceName openSocketFilterName = createOpenSocketStatisticController.getName();
		final FilterBySocketFilterResource openSocketFilterElement = new FilterBySocketFilterResource(openSocketFilterName);
		final FilterBySocketConnection nameFilterElement = new FilterBySocketConnection(this.getModel().getSelectedSocketConnections());
		// The order is fixed: the connection filter is appended first and the open-socket filter
		// second, and the called name adds its switch only after both.
		return this.getBaseName().addElement(nameFilterElement).addElement(openSocketFilterElement);
	}

	@Override
	protected ResourceName getModelName() {
		// The same filter name is passed to the provider, so the table and the calling name are
		// built from one open-socket filter resource.
		final Elements.CreateCallingOpenSocketStatisticController createOpenSocketStatisticController = (Elements.CreateCallingOpenSocketStatisticController) this.getResourceName().getLastElement();
		final ResourceName filterName = createOpenSocketStatisticController.getName();
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingOpenSocketStatisticProvider(filterName))
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
