/*
 * Controller for the parameter values statistic, where the parameter values selected in its model
 * decide which part of the trace the called and calling views show. The called name filters the
 * base name by those values and then uses them as called roots. The calling name adds a switch to
 * the calling side on top of that same name. The model is read from a typed table model built on a
 * parameter values statistic provider.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValuesStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

/**
 * Impl
 * 
 */
public final class ParameterValuesStatisticControllerImpl 
	extends AbstractCalledController<ParameterValuesStatisticController, TypedTableModel> 
	implements ParameterValuesStatisticController {
	
	/**
	 * @param baseName from which the data is taken
	 * @param reporter progress reporter or <i>null</i>
	 * @throws IOException tbs
	 */
	public ParameterValuesStatisticControllerImpl(ResourceName baseName,
			ProgressReporter reporter) throws IOException 
	{
		super(baseName, reporter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The mpt spec name comes from the base name, not from the selection, so it stays the same
		// whatever is selected.
		String mptSpecName = MptUtils.getMptSpecName(getBaseName());
		Parameter[] parameters = getModel().getSelectedParameterValues();
		// The filter element is appended before the roots element, and both receive the same
		// parameter array.
		return getBaseName()
			.addElement(new FilterByParameterValues(parameters))
			.addElement(new UseParameterValuesAsCalledRoots(mptSpecName, parameters));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Recomputed from getSelectedCalledNameTotal on each call, so the calling name follows the
		// current selection.
		return getSelectedCalledNameTotal()
			.addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateParameterValuesStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
