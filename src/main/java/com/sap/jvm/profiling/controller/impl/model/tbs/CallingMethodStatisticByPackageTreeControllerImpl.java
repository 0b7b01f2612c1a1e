/*
 * Names the resources behind a calling-method statistic grouped by package and shown as a tree.
 * Selection names come from the packages selected in the model, exactly as in the flat package
 * variant. Only the provider and the tree model type in the model name differ.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageTreeController,TypedTreeModel> 
implements CallingMethodStatisticByPackageTreeController {

	public CallingMethodStatisticByPackageTreeControllerImpl(ResourceName namePrefix, ProgressReporter progressReporter) throws IOException {
		super(namePrefix, progressReporter);
	}

	/**
	 * The called selection is the calling one plus SwitchToCalled, so it follows the packages
	 * selected at the time of the call.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/**
	 * Takes the model's selected packages and two base-class filters for them, a plain one and an
	 * inliner one. All three go into a single UsePackagesAsCallingRoots element on the base name.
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
	 * The model name is the package-tree calling provider followed by a typed tree model rather
	 * than a table model.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodStatisticByPackageTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
