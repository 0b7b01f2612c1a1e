/*
 * Builds resource names for a method statistic grouped by class loader. The loaders selected in
 * the table become called roots, paired with a method filter and an inlined-method filter, each
 * computed from the same selection by the inherited helpers. Only total names are provided: the
 * calling name appends SwitchToCalling to the called name. The model name needs nothing from this
 * controller's resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassLoaderControllerImpl extends AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel> implements CalledMethodStatisticByClassLoaderController {

	public CalledMethodStatisticByClassLoaderControllerImpl (ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selection is read at call time, and the two filters and the roots element are all
		// built from this one array.
		ClassLoaderObject[] classLoaderObjects = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(classLoaderObjects);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(classLoaderObjects);
		return getBaseName().addElement(new UseLoadersAsCalledRoots(classLoaderObjects, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Keeps the called name's roots and filters unchanged and only adds the switch to the
		// calling view.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCalledMethodStatisticByClassLoaderProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
