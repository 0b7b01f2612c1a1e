/*
 * Controller for the detailed compiled-vs-interpreted value-set model. It has the same structure
 * as CompiledVsInterpretedControllerImpl: the same false flag, the same filter by selected
 * RunningType values followed by UseTopOfStackAsCalledRoots, and the same SwitchToCalling on top.
 * It differs only in the provider element used in the model name, so a change to the selection
 * names probably needs the same change in both classes.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateDetailedCompiledVsInterpretedProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.performance.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.performance.elements.RunningType;

import java.io.IOException;

public class DetailedCompiledVsInterpretedControllerImpl extends AbstractCalledController<DetailedCompiledVsInterpretedController, TypedValueSetModel> implements DetailedCompiledVsInterpretedController {

	public DetailedCompiledVsInterpretedControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes false to the base class, like CompiledVsInterpretedControllerImpl.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		// The detailed provider is the only element that sets this model apart from the
		// non-detailed one.
		return getBaseName().addElement(new CreateDetailedCompiledVsInterpretedProvider()).addElement(new CreateTypedValueSetModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The types come from the current selection and are reread on each call.
		RunningType[] types = getSelectedRunningTypes();
		// The running-type filter is applied first, then the roots element is added on top of it.
		return getBaseName().addElement(new FilterByRunningType(types)).addElement(new UseTopOfStackAsCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Builds on the called selection name, so both directions share the same running-type
		// filter.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

}
