/*
 * Drives the called-side method statistic grouped by class. The selected classes become a roots
 * element that carries two method filters derived from those classes, and the calling name appends
 * only SwitchToCalling to that called name.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodStatisticByClassProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassControllerImpl
		extends
		AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel>
		implements CalledMethodStatisticByClassController {

	public CalledMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Both filters come from the same selected class array: getFilterForClasses gives the
		// method filter and getFilterForInlinedClasses gives the inline filter. The array and both
		// filters then go into a single roots element.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		return getBaseName().addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Only SwitchToCalling is appended, with no top-of-stack element, because the called name
		// already ends in a roots element.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Does not depend on the selection; only this provider element distinguishes this class
		// from the by-class-loader controller.
		return getBaseName().addElement(new CreateCalledMethodStatisticByClassProvider()).addElement(new CreateTypedTableModel());
	}

}
