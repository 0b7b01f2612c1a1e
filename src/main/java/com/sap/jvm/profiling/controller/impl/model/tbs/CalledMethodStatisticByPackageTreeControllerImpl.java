/*
 * Builds resource names for a method statistic grouped by package and shown as a tree. Called and
 * calling names are built as in the flat package statistic: selected package names become called
 * roots with a method filter and an inlined-method filter, and the calling name adds
 * SwitchToCalling. Only the model name differs, using the tree provider and CreateTypedTreeModel
 * instead of a table model.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeControllerImpl extends AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel> implements CalledMethodStatisticByPackageTreeController {

	public CalledMethodStatisticByPackageTreeControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Package names come from the tree model's selection, and all three arguments of the roots
		// element are derived from them.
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
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodStatisticByPackageTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
}
