/*
 * Builds the resource names for a tree of blocked calling-method statistics grouped by package.
 * Its selection names match those of the by-package table controller: selected packages with a
 * package filter and an inlined-package filter as calling roots, and the called name as that name
 * plus SwitchToCalled. Only the model name differs, appending a package-tree provider and a typed
 * tree model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByPackageTreeControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByPackageTreeController, TypedTreeModel> implements BlockedCallingMethodStatisticByPackageTreeController {

	public BlockedCallingMethodStatisticByPackageTreeControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Two-argument super call, as in the other calling-side controllers.
		super(name, progressReporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// Layered on the calling name, so the called view keeps the package roots and filters.
		return this.getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		final PackageName[] packages = this.getSelectedPackages();
		// The same packages array drives both filters and the roots element below.
		final MethodFilter filterForPackages = getFilterForPackages(packages);
		final MethodFilter filterForInlinedPackages = getFilterForInlinedPackages(packages);
		return this.getBaseName().addElement(new UsePackagesAsCallingRoots(packages, filterForPackages, filterForInlinedPackages));
	}

	@Override
	protected ResourceName getModelName() {
		// The tree model is built from the base name alone; the tree provider is appended before
		// the typed tree model.
		return this.getBaseName().addElement(new CreateBlockedCallingMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
	}

}
