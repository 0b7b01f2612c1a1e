/*
 * Builds the resource names for a calling-method tree, where the selection is a set of method
 * paths rather than flat methods. The calling name shifts the base name by the selected paths. The
 * called name appends a switch to the called side. The variant used for methods appends a root
 * shift instead. The model name chains a tree provider element and a tree-model element onto the
 * base name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingMethodTreeControllerImpl extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel> implements CallingMethodTreeController {

	public CallingMethodTreeControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Paths are passed whole, so the resulting name depends on each selected path as a whole,
		// not only on its last method.
		return this.getBaseName().addElement(new ShiftByCallingMethodPath(this.getModel().getSelectedMethodPaths()));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		// Overrides the inherited version: the roots shift is applied after the path shift, so it
		// operates on the already shifted name.
		return this.getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
	}

	@Override
	protected ResourceName getModelName() {
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingMethodTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
