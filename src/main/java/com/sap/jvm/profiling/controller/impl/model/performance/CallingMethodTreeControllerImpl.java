/*
 * Builds the resource names that a calling-method tree controller hands to its base class. The
 * model name appends a calling-method tree provider and a typed tree model to the base name. It
 * does not depend on any selection. The selection names all start from the base name plus a
 * ShiftByCallingMethodPath element that holds the currently selected method paths. The called and
 * the methods-total variants each add one more element on top of that shared selection name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingMethodTreeControllerImpl extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel> implements CallingMethodTreeController {
	public CallingMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Derived from the calling selection name rather than from the base name, so both names
		// encode the same method paths at the time of the call.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Reads the selected method paths fresh on every call, so each returned name follows the
		// current selection.
		return getBaseName().addElement(new ShiftByCallingMethodPath(getSelectedMethodPaths()));
	}

	@Override
	protected ResourceName getSelectedCallingNameForMethodsTotal() {
		return getSelectedCallingNameTotal().addElement(new ShiftCallingRoots());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCallingMethodTreeProvider()).addElement(new CreateTypedTreeModel());
	}
}
