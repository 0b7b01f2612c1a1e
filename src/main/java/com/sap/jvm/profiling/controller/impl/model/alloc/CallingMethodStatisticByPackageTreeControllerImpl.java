/*
 * Builds the resource names behind a tree of allocation statistics grouped by calling package. The
 * selected packages become calling roots with a method filter and an inlined-method filter derived
 * from them. The called-side name appends a direction switch to that calling name. The model is a
 * tree provider wrapped in a typed tree model, so this class is built like the table variant but
 * yields a tree.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByPackageTreeControllerImpl
	extends AbstractCallingController<CallingMethodStatisticByPackageTreeController, TypedTreeModel>
	implements CallingMethodStatisticByPackageTreeController {

	public CallingMethodStatisticByPackageTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Appending the switch to the calling name keeps the called view tied to the same package
		// roots and filters.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		PackageName[] packages = getModel().getSelectedPackages();
		MethodFilter methodFilter = getFilterForPackages(packages);
		MethodFilter inlineFilter = getFilterForInlinedPackages(packages);
		// Roots, method filter and inline filter are all computed from one read of the model's
		// selection, so they stay consistent with each other.
		return getBaseName().addElement(new UsePackagesAsCallingRoots(packages, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element is the tree variant and is followed by a tree model element, not a
		// table model element.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodStatisticByPackageTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
