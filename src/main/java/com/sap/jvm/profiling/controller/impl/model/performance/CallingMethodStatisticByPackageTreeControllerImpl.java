/*
 * Provides the tree form of the calling-side per-package statistic. It builds its calling and
 * called names exactly as the per-package table controller does, rooted at the selected packages
 * with a method filter and an inline filter. SwitchToCalled is added for the called name. It
 * differs in the model: a package tree provider followed by a typed tree model, so the generic
 * model type is TypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByPackageTreeController}.
 */
public final class CallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageTreeController, TypedTreeModel> implements CallingMethodStatisticByPackageTreeController {

	/**
	 * This is the implementation of {@link CallingMethodStatisticByPackageTreeController}.
	 * 
	 * @param name the resource name of the element of this controller 
	 * @param reporter the progress reporter
	 * @throws IOException if an I/O error occurs
	 */
	public CallingMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {		
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The called name is derived from the calling name, so both use the same package roots and
		// filters.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {		
		// The selection is read once and reused for both filters and the root element.
		PackageName[] packages = getSelectedPackages();
		
		MethodFilter methodFilter = getFilterForPackages(packages);
		// The inline filter is built from the same packages array as the method filter.
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		
		// The roots and filters are appended as one UsePackagesAsCallingRoots element on the base
		// name.
		return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// A tree provider followed by CreateTypedTreeModel yields the TypedTreeModel declared as
		// this controller's model type; the table variant uses CreateTypedTableModel in the same
		// position.
		return getBaseName()
				.addElement(new CreateCallingMethodStatisticByPackageTreeProvider())
				.addElement(new CreateTypedTreeModel());
	}
}
