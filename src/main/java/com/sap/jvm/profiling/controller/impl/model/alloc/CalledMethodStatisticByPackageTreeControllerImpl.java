/*
 * Builds resource names for the called-method statistic grouped by package and shown as a tree. It
 * handles the selection the same way as the flat package controller, but its model is a
 * TypedTreeModel. getModelName chains a tree provider element and a typed tree model element onto
 * the base name. The selected packages become called roots, filtered for regular and inlined
 * methods, and the calling-side name appends SwitchToCalling to that result.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledMethodStatisticByPackageTreeController}.
 */
public final class CalledMethodStatisticByPackageTreeControllerImpl
	extends AbstractCalledController<CalledMethodStatisticByPackageTreeController, TypedTreeModel> 
	implements CalledMethodStatisticByPackageTreeController {

	/**
	 * Constructs a new CalledMethodStatisticByPackageTree controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		// The packages array passed here is the same one both filters were built from, so the
		// roots and the filters stay in step within the single element.
		return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodStatisticByPackageTreeProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
