/*
 * Controls the open-socket table of a network snapshot. An open-socket statistic provider wrapped
 * in a typed table model supplies the rows, and the rows selected there narrow the snapshot to the
 * chosen socket connections. Both the model and the selection names use the resource name carried
 * by the create element. This controller must therefore be created from a name whose last element
 * is a CreateOpenSocketStatisticController.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class OpenSocketStatisticControllerImpl extends AbstractCalledController<OpenSocketStatisticController, TypedTableModel> implements OpenSocketStatisticController {

	public OpenSocketStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
		
		super(name, reporter, false);
		
	}
	
	/**
	 * Builds the base name, then a connection filter for the selected rows, then a filter on the
	 * carried resource name. The cast throws a ClassCastException if the last element has any
	 * other type.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final Elements.CreateOpenSocketStatisticController createElement = (Elements.CreateOpenSocketStatisticController) this.getResourceName().getLastElement();
		final ResourceName openSocketFilterName = createElement.getName();
		
		final FilterBySocketFilterResource openSocketFilterElement = new FilterBySocketFilterResource(openSocketFilterName);
		
		final FilterBySocketConnection nameFilterElement = new FilterBySocketConnection(this.getModel().getSelectedSocketConnections());
		
		return this.getBaseName().addElement(nameFilterElement).addElement(openSocketFilterElement);
		
	}

	/**
	 * Builds on the called name, so the connection filter and the open-socket filter both apply
	 * before the top-of-stack roots and the switch to calling.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
	
		return name;
	
	}

	/**
	 * The provider gets the same carried name as the selection filter, so the table and the
	 * filtered views refer to the same resource.
	 */
	@Override
	protected ResourceName getModelName() {
		
		final Elements.CreateOpenSocketStatisticController createElement = (Elements.CreateOpenSocketStatisticController) this.getResourceName().getLastElement();

		final ResourceName filterName = createElement.getName();

		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateOpenSocketStatisticProvider(filterName)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
