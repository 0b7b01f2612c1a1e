/*
 * Builds the resource names for a table of blocked calling-method statistics grouped by package.
 * The selected packages, with a package filter and an inlined-package filter, become calling roots
 * on the base name; the called-side name adds SwitchToCalled to that calling name. The model name
 * appends a by-package provider and a typed table model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodStatisticByPackageProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByPackageControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByPackageController, TypedTableModel> implements BlockedCallingMethodStatisticByPackageController {

	public BlockedCallingMethodStatisticByPackageControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Two-argument super call, like the other calling-side controllers.
		super(name, progressReporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Reuses the package roots and filters and adds only the switch to the called direction.
		return this.getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		final PackageName[] packages = this.getSelectedPackages();
		// One packages array feeds both filters and the roots element, so they describe the same
		// selection.
		final MethodFilter filterForPackages = getFilterForPackages(packages);
		final MethodFilter filterForInlinedPackages = getFilterForInlinedPackages(packages);
		return this.getBaseName().addElement(new UsePackagesAsCallingRoots(packages, filterForPackages, filterForInlinedPackages));
	}

	@Override
	protected ResourceName getModelName() {		
		// The model depends only on the base name; provider first, then the typed table model.
		return this.getBaseName().addElement(new CreateBlockedCallingMethodStatisticByPackageProvider()).addElement(new CreateTypedTableModel());
	}
}
