/*
 * Controls the calling-side method statistic grouped by class. The selected classes are turned
 * into two method filters through inherited helpers. Those filters and the classes form a
 * UseClassesAsCallingRoots step on the base name, and the called-side name adds SwitchToCalled on
 * top of it. getModelName builds the table from a by-class provider step followed by a
 * typed-table-model step.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassControllerImpl extends
		AbstractCallingController<CallingMethodStatisticByClassController, TypedTableModel>
		implements
		CallingMethodStatisticByClassController
{

	public CallingMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter reporter)
			throws IOException
	{
		super(name, reporter);
	}

	/**
	 * Reuses the calling name, so the called view always starts from the same roots and filters.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// The same classes array feeds both helpers and the element. Changing the selection
		// therefore changes all three in step.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		// The second filter comes from getFilterForInlinedClasses, not getFilterForClasses. Both
		// filters are needed by the roots element.
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		return getBaseName()
				.addElement(new UseClassesAsCallingRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(
				new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodStatisticByClassProvider())
				.addElement(
				new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
