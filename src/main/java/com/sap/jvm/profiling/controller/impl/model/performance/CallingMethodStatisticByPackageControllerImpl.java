/*
 * Provides the calling-side statistic grouped by package on top of AbstractCallingController. The
 * selected packages become calling roots on the base name, with a method filter and an inline
 * filter derived from them. The called name is that calling name followed by SwitchToCalled. The
 * model name joins a package provider and a typed table model to the base name without regard to
 * the selection.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByPackageController}.
 */
public final class CallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<CallingMethodStatisticByPackageController, TypedTableModel> implements CallingMethodStatisticByPackageController {

	/**
	 * This is the implementation of {@link CallingMethodStatisticByPackageController}.
	 * 
	 * @param name the resource name of the element of this controller 
	 * @param reporter the progress reporter
	 * @throws IOException if an I/O error occurs
	 */
	public CallingMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {		
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Reuses the calling name, so the called view roots at the same packages with the same
		// filters.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {		
		// The package selection is read once and then shared by both filters and the root element.
		PackageName[] packages = getSelectedPackages();
		
		MethodFilter methodFilter = getFilterForPackages(packages);
		// Unlike the class and class loader variants, the inline filter is built from the same
		// array as the method filter.
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		
		// UsePackagesAsCallingRoots carries the packages and both filters in one element after the
		// base name.
		return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The model name is the base name followed by the provider element and then the
		// table-model element, independent of the selection.
		return getBaseName()
				.addElement(new CreateCallingMethodStatisticByPackageProvider())
				.addElement(new CreateTypedTableModel());
	}
}
