/*
 * Builds the resource names for a table of calling-side statistics whose roots are individual
 * methods. The methods currently selected in the model become a roots element, together with a
 * filter for ordinary calls and one for inlined calls. That element is appended to the base name
 * to form the calling name. The called name extends that calling name with a switch to the called
 * side. The model name adds a provider element and a table-model element to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseMethodsAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticControllerImpl extends AbstractCallingController<CallingMethodStatisticController, TypedTableModel> implements CallingMethodStatisticController {

	public CallingMethodStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Reusing the calling name means the called view inherits exactly the method roots and
		// filters chosen below.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		final MethodObject[] selectedMethods = this.getModel().getSelectedMethods();
		// The selection is read once into a local array, so both filters and the roots element see
		// the same methods even if the model's selection changes meanwhile.
		final MethodFilter filter = getFilterForMethods(selectedMethods);
		final MethodFilter inlinedFilter = getFilterForInlinedMethods(selectedMethods);
		return this.getBaseName().addElement(new UseMethodsAsCallingRoots(selectedMethods, filter, inlinedFilter));
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodStatisticProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
