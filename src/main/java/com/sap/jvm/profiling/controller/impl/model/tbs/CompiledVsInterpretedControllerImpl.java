/*
 * Builds the resource names behind a called-side view that splits samples by running type. Here
 * the called-side selection name is the primary one: it filters the base name by the selected
 * running types and then takes top-of-stack frames as called roots. The calling-side name is that
 * name plus a switch element.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.tbs.elements.FilterByRunningType;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;

import java.io.IOException;

/**
 * Implementation of {@link CompiledVsInterpretedController}.
 * 
 */
public class CompiledVsInterpretedControllerImpl extends AbstractCalledController<CompiledVsInterpretedController, TypedValueSetModel>
		implements CompiledVsInterpretedController {

	public CompiledVsInterpretedControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// The third superclass argument is false here and in the detailed variant.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element comes first and the typed value set model element last.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCompiledVsInterpretedProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedValueSetModel());
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		RunningType[] types = getModel().getSelectedRunningTypes();
		// The filter element is appended before the roots element, so roots are taken from samples
		// that are already limited to the selected running types.
		return getBaseName().addElement(new FilterByRunningType(types)).addElement(new UseTopOfStackAsCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Unlike the calling controllers, this side is derived from the called-side name by
		// appending SwitchToCalling.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

}
