/*
 * Controller for a value-set model that splits samples by running type, built on the called side.
 * The model name appends a compiled-vs-interpreted provider and a typed value-set model to the
 * base name. The selection name filters the base name by the selected RunningType values and then
 * adds UseTopOfStackAsCalledRoots. The calling name appends SwitchToCalling, which is the reverse
 * of the calling controllers, where the called name is derived from the calling one.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCompiledVsInterpretedProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.performance.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.performance.elements.RunningType;

import java.io.IOException;

public class CompiledVsInterpretedControllerImpl extends AbstractCalledController<CompiledVsInterpretedController, TypedValueSetModel> implements CompiledVsInterpretedController {
	public CompiledVsInterpretedControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes false as the third base-class argument; the invocation and parameter statistic
		// controllers pass true.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCompiledVsInterpretedProvider()).addElement(new CreateTypedValueSetModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected running types are reread on each call, so the name follows the current
		// selection.
		RunningType[] types = getSelectedRunningTypes();
		// The filter element comes before the roots element in the name.
		return getBaseName().addElement(new FilterByRunningType(types)).addElement(new UseTopOfStackAsCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling view is derived from the called selection, so both use the same running-type
		// filter.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

}
