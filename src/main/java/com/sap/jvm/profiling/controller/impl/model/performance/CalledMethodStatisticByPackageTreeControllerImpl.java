/*
 * Builds the resource names behind a tree controller for called-method statistics by package.
 * Selection handling is the same as in the flat package statistic controller: the selected
 * packages and their method and inline filters form one UsePackagesAsCalledRoots element, and the
 * calling name adds SwitchToCalling to it. Only the model name differs. It appends a package tree
 * provider and a typed tree model to the base name, so the result is a tree rather than a table.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeControllerImpl extends AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel> implements CalledMethodStatisticByPackageTreeController {
	
	public CalledMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Both filters are derived from this one array, so the roots and the filters always
		// describe the same packages.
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
		return getBaseName().addElement(new CreateCalledMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
	}

}
