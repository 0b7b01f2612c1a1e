/*
 * Builds the resource names behind a tree of calling methods, where the selection is a set of
 * method paths, not single methods. The calling name shifts the base name along those paths. The
 * called name and the for-methods name both extend that calling name, each with one more element,
 * so all three stay tied to one selection.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingMethodTreeControllerImpl
	extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel>
	implements CallingMethodTreeController {

	public CallingMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selected paths are passed whole, so the shift follows each path from the tree root
		// to the chosen node.
		return getBaseName().addElement(new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		// Path shift comes first and the root shift is appended after it, so the roots are moved
		// only once the tree has been narrowed to the selected paths.
		return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
