/*
 * Builds the resource names behind a table controller for called-method statistics grouped by
 * class loader. The total called name makes the selected loaders into roots and passes along a
 * method filter and an inline filter built for those loaders. The total calling name is the called
 * name with SwitchToCalling appended. The model name depends only on the base name, followed by a
 * loader-grouped statistic provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CalledMethodStatisticByClassLoaderControllerImpl extends AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel> implements CalledMethodStatisticByClassLoaderController {
	
	public CalledMethodStatisticByClassLoaderControllerImpl(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter, true);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The loaders, the filter for their methods and the filter for inlined methods are bundled
		// into one UseLoadersAsCalledRoots element appended to the base name.
		ClassLoaderObject[] classLoaderObjects = getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(classLoaderObjects);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
		return getBaseName().addElement(new UseLoadersAsCalledRoots(classLoaderObjects, methodFilter, inlineFilter));
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Appending to the freshly built called name keeps the calling view on the same loader
		// selection and filters.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new CreateCalledMethodStatisticByClassLoaderProvider()).addElement(new CreateTypedTableModel());
	}

}
