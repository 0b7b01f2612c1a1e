/*
 * Builds the resource names behind a calling-side method tree view. Selections are taken as method
 * paths from the tree rather than as a flat method list. The called-side name and the for-methods
 * name are each the calling-side name plus one more element, so all three share the same
 * path-based selection.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

/**
 * Controller for maintaining the CallingMethodTree view.
 * 
 */
public final class CallingMethodTreeControllerImpl 
extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel>
implements CallingMethodTreeController {
	public CallingMethodTreeControllerImpl(final ResourceName name,
			final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The selected method paths go straight into ShiftByCallingMethodPath; no method or inline
		// filters are built here, unlike the statistic controller.
		return getBaseName().addElement(new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		// Among the controllers in this document, only this one overrides this hook; it adds
		// ShiftCallingRoots on top of the path-based calling name.
		return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
	}

	@Override
	protected ResourceName getModelName() {
		// The tree provider element comes first and the typed tree model element last.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}
}
