/*
 * Builds resource names for a method statistic grouped by class. The classes selected in the table
 * become called roots, together with two filters derived from them, one from getFilterForClasses
 * and one from getFilterForInlinedClasses. Only the total variant is overridden here, and the
 * calling name is the called name plus SwitchToCalling. The model name takes no data from this
 * controller's resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassControllerImpl extends AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel> implements CalledMethodStatisticByClassController {

	public CalledMethodStatisticByClassControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The same array feeds both filters and the roots element, so all three describe one
		// selection.
		ClassObject[] classObjects = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classObjects);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classObjects);
		return getBaseName().addElement(new UseClassesAsCalledRoots(classObjects, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Rebuilds the called name, and with it both filters, on every call instead of reusing an
		// earlier result.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodStatisticByClassProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
