/*
 * Builds the resource names behind a table of allocation statistics grouped by calling package,
 * each by appending elements to the inherited base name. The packages selected in the model become
 * calling roots, and a method filter and an inlined-method filter are both derived from that same
 * package array. The called-side name is the calling name with a direction switch appended, so
 * both names share one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageControllerImpl
	extends AbstractCallingController<CallingMethodStatisticByPackageController, TypedTableModel>
	implements CallingMethodStatisticByPackageController {

	public CallingMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling name, not rebuilt, so any change to how roots are chosen there
		// carries over to the called view.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		// The two filters come from the same array as the roots; with no selection the roots and
		// filters all rest on an empty array.
		return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// Names the model as a package-statistic provider followed by a typed table model; the
		// second element turns the provider into a table.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodStatisticByPackageProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
