/*
 * Controls a parameter-values statistic shown as a typed table, built from the base resource name
 * plus a statistic-provider element and a table-model element. Selections become resource names
 * too: the called name filters by the selected parameter values and then makes those values the
 * called roots, and the calling name adds a switch-to-calling element to that same name, so both
 * views share one filter.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.performance.ParameterValuesStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateParameterValuesStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValuesStatisticController, TypedTableModel> implements ParameterValuesStatisticController 
{
	public ParameterValuesStatisticControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException 
	{
		super(resourceName, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		// The spec name comes from the same base name that the result extends, and it goes with
		// the parameters into the roots element.
		String specName = MptUtils.getMptSpecName(this.getBaseName());
		Parameter[] parameters = this.getSelectedParameterValues();
		
		return this.getBaseName()
			.addElement(new FilterByParameterValues(parameters))
			.addElement(new UseParameterValuesAsCalledRoots(specName, parameters));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() 
	{
		// Built on the called name, not the base, so any change to the called filter also reaches
		// the calling view.
		return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new CreateParameterValuesStatisticProvider())
			.addElement(new CreateTypedTableModel());
	}
	
	
	
}
