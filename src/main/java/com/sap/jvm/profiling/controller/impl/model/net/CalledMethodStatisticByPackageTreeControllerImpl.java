/*
 * Drives the called-side method statistic shown as a package tree. Its selection naming matches
 * the flat package controller, and only its model name differs, ending in a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByPackageTreeControllerImpl
		extends
		AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel>
		implements CalledMethodStatisticByPackageTreeController {
	public CalledMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selected packages, their method filter and their inline filter form one
		// UsePackagesAsCalledRoots element, exactly as in the flat package controller.
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// For base name B, the result is B + UsePackagesAsCalledRoots + SwitchToCalling.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Pairs the package-tree provider element with CreateTypedTreeModel, which matches the
		// TypedTreeModel type argument of this class.
		return getBaseName().addElement(new CreateCalledMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
	}

}
