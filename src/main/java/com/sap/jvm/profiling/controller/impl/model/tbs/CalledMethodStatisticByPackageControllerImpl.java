/*
 * Builds resource names for a flat method statistic grouped by package. Selected package names
 * become called roots, along with a method filter and an inlined-method filter derived from them.
 * Only total names are overridden; the calling name is the called name extended by
 * SwitchToCalling. The table model name depends only on the base name, so it needs no data from
 * this controller's resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageControllerImpl extends AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel> implements CalledMethodStatisticByPackageController {

	public CalledMethodStatisticByPackageControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Both filters come from the same array that is passed to UsePackagesAsCalledRoots, so
		// roots and filters stay consistent.
		PackageName[] packageNames = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packageNames);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packageNames);
		return getBaseName().addElement(new UsePackagesAsCalledRoots(packageNames, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodStatisticByPackageProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
