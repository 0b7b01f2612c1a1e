/*
 * Builds the resource names for a tree of calling-side statistics whose roots are chosen by
 * package. The selected packages from the model become a roots element that also holds a method
 * filter and an inlined-method filter. That element is appended to the base name. The called
 * variant appends a switch to the called side onto the same name. The model name chains a tree
 * provider element and a tree-model element onto the base name, independent of any selection.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageTreeController, TypedTreeModel> implements CallingMethodStatisticByPackageTreeController {

	public CallingMethodStatisticByPackageTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The switch is appended after the roots element, so the package selection is applied
		// before the view flips to the called side.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		final PackageName[] selectedPackages = this.getModel().getSelectedPackages();
		// Both filters are derived from the same selection array; if the array is empty, the roots
		// element receives an empty selection with filters built from it.
		final MethodFilter filter = getFilterForPackages(selectedPackages);
		final MethodFilter inlinedFilter = getFilterForInlinedPackages(selectedPackages);
		return this.getBaseName().addElement(new UsePackagesAsCallingRoots(selectedPackages, filter, inlinedFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The tree provider is paired with a tree-model element here, while the table variants
		// pair their providers with a table-model element.
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodStatisticByPackageTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
