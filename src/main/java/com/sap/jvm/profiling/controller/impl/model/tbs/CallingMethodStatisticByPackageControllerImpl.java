/*
 * Names the resources behind a calling-method statistic grouped by package in flat table form. It
 * gives a model name and selection names taken from the packages currently selected in that model.
 * The called name is built on the calling name, so both share the same package roots.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageController,TypedTableModel> 
implements CallingMethodStatisticByPackageController {

	public CallingMethodStatisticByPackageControllerImpl(ResourceName namePrefix, ProgressReporter progressReporter) throws IOException {
		super(namePrefix, progressReporter);
	}

	/**
	 * Appends SwitchToCalled to the calling selection, so the called view always uses the packages
	 * the model has selected when this is called.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/**
	 * Takes the model's selected packages and two base-class filters for them, a plain one and an
	 * inliner one. All three go into one UsePackagesAsCallingRoots element on the base name.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		PackageName[] selectedPackages = getModel().getSelectedPackages();
		MethodFilter filter = getFilterForPackages(selectedPackages);
		MethodFilter filterInliners = getFilterForInlinedPackages(selectedPackages);
		return getBaseName()
				.addElement(new UsePackagesAsCallingRoots(selectedPackages, filter, filterInliners));
	}

	/**
	 * The model name is the package-grouped calling provider followed by a typed table model on
	 * the base name.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodStatisticByPackageProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
