/*
 * Builds resource names for a tree of called methods. The selected method paths become a
 * ShiftByCalledMethodPath element on the base name. From that called name, ShiftCalledRoots yields
 * the per-method variant and SwitchToCalling yields the calling view. Only total names are
 * overridden, and the model name uses the tree provider with CreateTypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class CalledMethodTreeControllerImpl extends AbstractCalledController<CalledMethodTreeController, TypedTreeModel> implements CalledMethodTreeController {

	public CalledMethodTreeControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCalledNameForMethodsTotal() {
		// Unlike the statistic controllers, this class also overrides the for-methods name,
		// layering ShiftCalledRoots on top of the path-based called name.
		return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
}
