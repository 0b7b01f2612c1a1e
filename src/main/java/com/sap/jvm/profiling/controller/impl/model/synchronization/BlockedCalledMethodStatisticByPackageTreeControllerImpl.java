/*
 * Builds the resource names behind a tree of blocked called-method statistics grouped by package,
 * by appending elements to the base name inherited from AbstractCalledController. The model name
 * appends a package-tree provider and then a typed tree model. The selection names start from the
 * selected packages, which become the called roots together with their method and inlined-method
 * filters. The calling-side name is always the called-side name with a direction switch appended,
 * so both directions share one root selection.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodStatisticByPackageTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByPackageTreeControllerImpl extends AbstractCalledController<BlockedCalledMethodStatisticByPackageTreeController, TypedTreeModel> implements BlockedCalledMethodStatisticByPackageTreeController {
	
	//===========================================================================

	public BlockedCalledMethodStatisticByPackageTreeControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Passes true as the third argument, as the other called-side controllers in this package
		// do; the calling-side controllers use the two-argument super constructor instead.
		super(name, progressReporter, true);
	}

	//===========================================================================

	/**
	 * Name up to the filter of the statistics, with all required references resolved
	 * 
	 * @return the selected name total
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// The selected packages are read once, and this one array feeds both filters and the roots
		// element, so the roots and their filters always describe the same selection.
		final PackageName[] packages = getSelectedPackages();
		final MethodFilter methodFilter = getFilterForPackages(packages);
		// A second filter is built for methods inlined into the selected packages;
		// UsePackagesAsCalledRoots receives both filters next to the package array.
		final MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		return this.getBaseName().addElement(new UsePackagesAsCalledRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		// Built on top of the called name rather than on the base name, so the package roots and
		// filters are reused unchanged and only the switch to the calling direction is added.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getModelName() {
	
		// Starts from the base name, not from a selection name, so the tree does not depend on
		// what is currently selected; the provider element is appended before the typed tree model
		// element.
		return getBaseName().addElement(new CreateBlockedCalledMethodStatisticByPackageTreeProvider()).addElement(new CreateTypedTreeModel());
	}

	// ==========================================================================
}
