/*
 * Controller for a statistic over the values of one method parameter. The parameter spec name is
 * read from the base resource name, while the values come from the typed model's current
 * selection. Together they filter the data and become the called roots, and the calling name adds
 * a switch to calling on top. The model is a parameter-values statistic provider wrapped as a
 * typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.resource.MptUtils;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValueStatisticController;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseParameterValuesAsCalledRoots;

import java.io.IOException;

public final class ParameterValuesStatisticControllerImpl extends AbstractCalledController<ParameterValueStatisticController, TypedTableModel> implements ParameterValueStatisticController {

	public ParameterValuesStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The spec name comes from the base name, not from the model, so only the values depend on
		// the current selection.
		String parameterName = MptUtils.getMptSpecName(getBaseName());
		Parameter[] parameterValues = getModel().getSelectedParameterValues();
		// The same selected values array feeds both the filter element and the called-roots
		// element.
		return getBaseName().addElement(new FilterByParameterValues(parameterValues)).addElement(new UseParameterValuesAsCalledRoots(parameterName, parameterValues));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Two elements are chained: the provider for the parameter-values statistic, then the
		// typed-table-model element built over it.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateParameterValuesStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
