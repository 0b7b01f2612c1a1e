/*
 * Builds the resource names behind a table controller for called-method statistics grouped by
 * class. The only selected-name hooks here are the total ones. The called name makes the selected
 * classes into roots, using one filter for their methods and one for methods inlined from them.
 * The calling name is that same name plus SwitchToCalling. The model name ignores the selection
 * and appends a class-grouped statistic provider and a typed table model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassControllerImpl extends AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel> implements CalledMethodStatisticByClassController {
	
	public CalledMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The class array, the method filter and the inline filter all go into a single
		// UseClassesAsCalledRoots element, so the roots and both filters travel together in the
		// name.
		ClassObject[] classObjects = getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classObjects);
		MethodFilter inlineFilter = getFilterForInlinedClasses(getSelectedClasses());
		return getBaseName().addElement(new UseClassesAsCalledRoots(classObjects, methodFilter, inlineFilter));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// The called name is rebuilt on every call, so the calling name always reflects the
		// current class selection.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
	}

}
