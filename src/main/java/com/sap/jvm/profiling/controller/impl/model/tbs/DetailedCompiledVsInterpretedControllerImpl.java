/*
 * Builds the resource names behind the detailed called-side view that splits samples by running
 * type; the name building matches the non-detailed controller, and only the provider element
 * differs. The selected running types filter the base name, top-of-stack frames become called
 * roots, and the calling side switches from there.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;

import java.io.IOException;

/**
 * Implementation of {@link DetailedCompiledVsInterpretedController}.
 * 
 */
public class DetailedCompiledVsInterpretedControllerImpl extends
		AbstractCalledController<DetailedCompiledVsInterpretedController, TypedValueSetModel> implements
		DetailedCompiledVsInterpretedController {

	public DetailedCompiledVsInterpretedControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		// The detailed provider element is appended first, followed by the typed value set model
		// element.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateDetailedCompiledVsInterpretedProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedValueSetModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Running types are read from the model on each call, so the name follows the current
		// selection.
		RunningType[] types = getModel().getSelectedRunningTypes();
		// Filtering comes before choosing top-of-stack roots; reversing the two elements would
		// change the name.
		return getBaseName().addElement(new FilterByRunningType(types)).addElement(new UseTopOfStackAsCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The calling side is the called-side name plus SwitchToCalling, so both share the
		// running-type filter.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

}
