/*
 * Drives the called-side method statistic grouped by package. The selected packages become a roots
 * element that carries a method filter and an inline filter derived from them. The calling name
 * appends only SwitchToCalling, and the table model name is built from the base name alone.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageControllerImpl
		extends
		AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel>
		implements CalledMethodStatisticByPackageController {

	public CalledMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Both filters are derived from the same selected package array. The package array and the
		// two filters then form a single UsePackagesAsCalledRoots element.
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// For base name B, the result is B + UsePackagesAsCalledRoots + SwitchToCalling; no
		// top-of-stack roots element is added.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Ends in a typed table model element, whereas the package-tree controller uses a tree
		// model with the same selection logic.
		return getBaseName().addElement(new CreateCalledMethodStatisticByPackageProvider()).addElement(new CreateTypedTableModel());
	}

}
