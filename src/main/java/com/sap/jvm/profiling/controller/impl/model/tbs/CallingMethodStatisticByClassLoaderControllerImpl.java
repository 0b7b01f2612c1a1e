/*
 * Names the resources behind a calling-method statistic grouped by class loader. It gives a model
 * name and selection names derived from the loaders currently selected in that model. The called
 * name is built on the calling name, so the two always share the same loader roots.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<CallingMethodStatisticByClassLoaderController,TypedTableModel> 
implements CallingMethodStatisticByClassLoaderController {

	public CallingMethodStatisticByClassLoaderControllerImpl(ResourceName namePrefix, ProgressReporter progressReporter) throws IOException {
		super(namePrefix, progressReporter);
	}

	/**
	 * Appends SwitchToCalled to the calling selection, so the called view is rooted at the same
	 * selected loaders and reflects the model's selection at the time of the call.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/**
	 * Takes the model's selected class loaders and two base-class filters for them, a plain one
	 * and an inliner one. All three go into one UseLoadersAsCallingRoots element on the base name.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		ClassLoaderObject[] selectedClassLoaders = getModel().getSelectedClassLoaders();
		MethodFilter filter = getFilterForClassLoaders(selectedClassLoaders);
		MethodFilter filterInliners = getFilterForInlinedClassLoaders(selectedClassLoaders);
		return getBaseName()
				.addElement(new UseLoadersAsCallingRoots(selectedClassLoaders, filter, filterInliners));
	}

	/**
	 * The model name is the loader-grouped calling provider followed by a typed table model,
	 * appended to the base name.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodStatisticByClassLoaderProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
