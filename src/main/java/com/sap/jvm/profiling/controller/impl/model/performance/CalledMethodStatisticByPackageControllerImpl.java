/*
 * Builds the resource names behind a table controller for called-method statistics grouped by
 * package. The total called name makes the selected packages into roots, together with a method
 * filter and an inline filter built from the same package array. The total calling name adds
 * SwitchToCalling on top of it. The model name is the base name plus a package-grouped statistic
 * provider and a typed table model, independent of the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageControllerImpl extends AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel> implements CalledMethodStatisticByPackageController {
	
	public CalledMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// A single selection array feeds the roots and both filters, so all three describe the
		// same set of packages.
		PackageName[] names = getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(names);
		MethodFilter inlineFilter = getFilterForInlinedPackages(names);
		return getBaseName().addElement(new UsePackagesAsCalledRoots(names, methodFilter, inlineFilter));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element takes no arguments, so the model name is the same for every
		// selection.
		return getBaseName().addElement(new CreateCalledMethodStatisticByPackageProvider()).addElement(new CreateTypedTableModel());
	}

}
