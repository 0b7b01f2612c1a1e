/*
 * Shows class statistic values as a typed table whose selected rows are read as classes, and opens
 * class-loader statistic controllers from it. The model name appends a by-class-loader value
 * provider element and a table-model element to the base name. Drill-downs either cover all
 * classes or restrict the view to the selected classes, and resolve the resulting child name
 * through ResourceControllerUtils with this controller's name as parent. Filtering by allocated
 * class is handed to CallingUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsValueStatisticController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

final public class ClsByGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsValueStatisticController<ResourceController> {

	public ClsByGenerationControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The table-model element is appended after the provider element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Starts from the base name, not from this controller's name, so the result is the base name
	 * plus the loader controller element with no class roots; this controller's name is still
	 * given as parent.
	 */
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		ResourceName name = getBaseName().addElement(
				new Elements.CreateClassStatisticDumpByClassLoaderController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), name);
	}

	/**
	 * The selected classes are used as roots and also produce the method filter and the
	 * inlined-method filter that go with them.
	 */
	public ClsBaseController<?> getSelectedClassLoaderStatisticController()
			throws IOException {
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		// The last element is dropped, so A/B becomes
		// A/UseClassesAsCalledRoots/CreateClassStatisticDumpByClassLoaderController.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpByClassLoaderController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * Returns a raw ClsBaseController; only this controller's name and the given filters reach
	 * CallingUtils, and the table selection is not used.
	 */
	public ClsBaseController filterByAllocatedClass(ClassFilter[] filters)
			throws IOException {
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(
				getResourceName(), filters);
	}
}
