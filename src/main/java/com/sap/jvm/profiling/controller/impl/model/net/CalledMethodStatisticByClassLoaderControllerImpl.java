/*
 * Drives the called-side method statistic grouped by class loader. The model still reports its
 * selection as classes, and the names are built the same way as in the by-class controller.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassLoaderControllerImpl
		extends
		AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel>
		implements CalledMethodStatisticByClassLoaderController {
	public CalledMethodStatisticByClassLoaderControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Identical to the by-class controller: the selected classes, their method filter and
		// their inline filter all go into a single UseClassesAsCalledRoots element. No
		// class-loader-specific element is added.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		return getBaseName().addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// For base name B, the result is B + UseClassesAsCalledRoots + SwitchToCalling.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The class-loader provider element is the only part of the naming that differs from the
		// by-class controller.
		return getBaseName().addElement(new CreateCalledMethodStatisticByClassLoaderProvider()).addElement(new CreateTypedTableModel());
	}

}
