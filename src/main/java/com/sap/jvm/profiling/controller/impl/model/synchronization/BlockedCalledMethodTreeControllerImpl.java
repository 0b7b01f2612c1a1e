/*
 * Builds the resource names for a tree of blocked called methods whose selection is a set of
 * method paths rather than single methods. The called-side name shifts the base name by the
 * selected paths; two further names are layered on that same shifted name, one that also shifts
 * the called roots for method-level actions and one that switches to the calling direction. The
 * model name uses only the base name, a tree provider and a typed tree model.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

public final class BlockedCalledMethodTreeControllerImpl extends AbstractCalledController<BlockedCalledMethodTreeController, TypedTreeModel> implements BlockedCalledMethodTreeController {

	//===========================================================================

	public BlockedCalledMethodTreeControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		super(name, progressReporter, true);
	}

	//===========================================================================

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// The selected method paths are passed as they are; no method or inlined-method filters
		// are built here, unlike the statistic controllers.
		return this.getBaseName().addElement(new ShiftByCalledMethodPath(this.getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCalledNameForMethodsTotal() {

		// Overridden only in this controller: method-based actions get the path-shifted name with
		// ShiftCalledRoots appended, while getSelectedCallingNameTotal uses the name without it.
		return this.getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		// Appends the switch to the path-shifted name, not to the name that also has
		// ShiftCalledRoots.
		return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		
		// The model does not depend on the selected paths; the provider element comes before the
		// typed tree model element.
		return this.getBaseName().addElement(new CreateBlockedCalledMethodTreeProvider()).addElement(new CreateTypedTreeModel());
	}

	// ==========================================================================
}
