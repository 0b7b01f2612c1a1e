/*
 * Builds resource names for a blocked-time tree of calling methods, and the names that narrow the
 * snapshot to the tree paths the user has selected. Selection is by whole method paths, not single
 * methods. That is why a third variant exists for method-level use: it shifts the calling roots of
 * the path-based name. The called name is derived from the calling name, so both views cover the
 * same selection.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class BlockedCallingMethodTreeControllerImpl extends
		AbstractCallingController<BlockedCallingMethodTreeController, TypedTreeModel> implements
		BlockedCallingMethodTreeController {
	public BlockedCallingMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Appends a switch to the path-based calling name, so the called view keeps exactly the
		// selected paths.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selected paths are read from the tree model at call time, so the name reflects the
		// current selection.
		return getBaseName().addElement(
				new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		// Starts from the path-shifted name and then shifts its calling roots, so method-level
		// views are rooted below the selected paths.
		return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
	}

	@Override
	protected ResourceName getModelName() {
		// The provider element must come before the tree element, because the tree is built from
		// the provider named just before it.
		return getBaseName()
				.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCallingMethodTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
}
