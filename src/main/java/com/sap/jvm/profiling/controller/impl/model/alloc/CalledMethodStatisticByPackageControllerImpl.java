/*
 * Builds resource names for the called-method statistic grouped by package, as a flat table, by
 * appending elements to the name from getBaseName. getModelName chains a provider element and a
 * typed table model element. The selection methods take the packages selected in that model and
 * make them the called roots of a new name, with filters for regular and inlined methods derived
 * from the same array. The calling-side name extends the called-side name with a SwitchToCalling
 * element, so it inherits the same roots.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledMethodStatisticByPackageController}.
 */
public final class CalledMethodStatisticByPackageControllerImpl
	extends AbstractCalledController<CalledMethodStatisticByPackageController, TypedTableModel> 
	implements CalledMethodStatisticByPackageController {

	/**
	 * Constructs a new CalledMethodStatisticByPackage controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledMethodStatisticByPackageControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		return getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		// Reuses the called-side name, so any change to the roots or filters built there also
		// changes the calling view.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodStatisticByPackageProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
