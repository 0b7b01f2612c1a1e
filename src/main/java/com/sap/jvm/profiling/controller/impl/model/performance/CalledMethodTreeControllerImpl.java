/*
 * Builds the resource names behind a tree controller for called methods. The total called name
 * shifts the base name by the selected method paths. A second hook appends ShiftCalledRoots to
 * that name when the selection is needed in terms of methods. The calling name builds on the plain
 * path-shifted name rather than the method variant. The model name adds a method tree provider and
 * a typed tree model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledMethodTreeControllerImpl extends AbstractCalledController<CalledMethodTreeController, TypedTreeModel> implements CalledMethodTreeController {
	
	public CalledMethodTreeControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledMethodPath(getSelectedMethodPaths()));
	}
	
	@Override
	protected ResourceName getSelectedCalledNameForMethodsTotal() {
		// This adds one element beyond the path shift, so with a base name of N elements the
		// result has N+2.
		return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Derived from the path-shifted name without ShiftCalledRoots, so the calling view starts
		// from the selected paths themselves.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}
	
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledMethodTreeProvider()).addElement(new CreateTypedTreeModel());
	}

}
