/*
 * Builds the resource names for a table of calling-side statistics whose roots are chosen by
 * package. The calling name appends one element to the base name. That element carries the
 * selected packages and two method filters derived from them. The called name takes that calling
 * name and appends a switch to the called side, so both views share one selection. The model name
 * is built separately: the base name, then a provider element, then a table-model element.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageController, TypedTableModel> implements CallingMethodStatisticByPackageController {

	public CallingMethodStatisticByPackageControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Building on the calling name keeps the called view bound to the same packages; only the
		// appended switch changes which side is shown.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		final PackageName[] selectedPackages = this.getModel().getSelectedPackages();
		final MethodFilter filter = getFilterForPackages(selectedPackages);
		// Two filters come from the same package array, one for ordinary methods and one for
		// inlined methods, and both travel inside the single roots element.
		final MethodFilter inlinedFilter = getFilterForInlinedPackages(selectedPackages);
		return this.getBaseName().addElement(new UsePackagesAsCallingRoots(selectedPackages, filter, inlinedFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// This name depends only on the base name, not on the current selection, so selection
		// changes do not alter it.
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodStatisticByPackageProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
