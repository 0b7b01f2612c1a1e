/*
 * Shows class statistics for the old generation as a typed table, and opens controllers grouping
 * those statistics by class loader. The model name adds an old-generation provider element and a
 * table-model element to the base name. Both loader views replace the last element of this
 * controller's name, one for all classes and one with the selected classes as roots, and are
 * resolved through ResourceControllerUtils with this name as parent. Allocated-class filtering is
 * delegated to CallingUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByOldGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByOldGenerationController {

	public ClsByOldGenerationControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The provider element goes first and the table-model element is appended after it.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByOldGenerationProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * The last element is replaced with the old-generation loader controller element, so A/B
	 * becomes A/CreateClassStatisticDumpByClassLoaderInOldController, with no class roots.
	 */
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new Elements.CreateClassStatisticDumpByClassLoaderInOldController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * Method and inlined-method filters are derived from the selected classes and packed with them
	 * into a UseClassesAsCalledRoots element.
	 */
	public ClsBaseController<?> getSelectedClassLoaderStatisticController()
			throws IOException {
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes,
				methodFilter, inlineFilter));
		// The controller element follows the roots, giving
		// A/UseClassesAsCalledRoots/CreateClassStatisticDumpByClassLoaderInOldController for a
		// name A/B.
		temp = temp.addElement(new Elements.CreateClassStatisticDumpByClassLoaderInOldController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * Passes only this controller's name and the filters to CallingUtils and returns a raw
	 * ClsBaseController.
	 */
	public ClsBaseController filterByAllocatedClass(ClassFilter[] filters)
			throws IOException {
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(
				getResourceName(), filters);
	}
}
