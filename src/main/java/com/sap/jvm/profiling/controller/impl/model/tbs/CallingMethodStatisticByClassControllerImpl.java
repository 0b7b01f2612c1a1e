/*
 * Names the resources behind a calling-method statistic grouped by class. It gives a model name
 * and selection names derived from the classes currently selected in that model. The called name
 * is always built on the calling name, so it must be derived after the model has a selection.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassControllerImpl extends AbstractCallingController<CallingMethodStatisticByClassController,TypedTableModel> 
implements CallingMethodStatisticByClassController {

	public CallingMethodStatisticByClassControllerImpl(ResourceName namePrefix, ProgressReporter progressReporter) throws IOException {
		super(namePrefix, progressReporter);
	}

	/**
	 * The called selection is the calling selection with SwitchToCalled appended, so each call
	 * reads the model's selection again and gets the same roots.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	/**
	 * Takes the model's selected classes and two filters built for them by the base class, a plain
	 * one and an inliner one. All three go into a single UseClassesAsCallingRoots element on the
	 * base name.
	 */
	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		ClassObject[] selectedClasses = getModel().getSelectedClasses();
		MethodFilter filter = getFilterForClasses(selectedClasses);
		MethodFilter filterInliners = getFilterForInlinedClasses(selectedClasses);
		return getBaseName().addElement(new UseClassesAsCallingRoots(selectedClasses, filter, filterInliners));
	}

	/**
	 * The model name is the class-grouped calling provider followed by a typed table model, both
	 * appended to the base name.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateCallingMethodStatisticByClassProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
