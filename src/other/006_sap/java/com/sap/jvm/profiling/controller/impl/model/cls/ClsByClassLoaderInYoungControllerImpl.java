/*
 * Shows class statistics grouped by class loader for the young generation as a typed table, and
 * opens class statistic controllers from it. The model name adds a young-generation per-loader
 * provider element and then a table-model element to the base name. Each drill-down builds a child
 * resource name and asks ResourceControllerUtils for its controller, giving this controller's own
 * name as parent and casting the result to ClsBaseController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInYoungController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByClassLoaderInYoungControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByClassLoaderInYoungController {

	public ClsByClassLoaderInYoungControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The table-model element sits last, above the young-generation provider element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderInYoungProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Derives a method filter and an inlined-method filter from the selected loaders and bundles
	 * them with the loaders in a UseLoadersAsCalledRoots element.
	 */
	public ClsBaseController<?> getSelectedClassStatisticController()
			throws IOException {
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		// With the last element dropped, A/B ends as
		// A/UseLoadersAsCalledRoots/CreateClassStatisticDumpByYoungGenerationController.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpByYoungGenerationController());
		// This controller's unstripped name is the parent of the new controller.
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * No element is stripped and no roots are set: A/B becomes
	 * A/B/CreateClassStatisticDumpByYoungGenerationController, with no loader restriction.
	 */
	public ClsBaseController<?> asClassStatistic() throws IOException {
		ResourceName name = getResourceName().addElement(
				new Elements.CreateClassStatisticDumpByYoungGenerationController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), name);
	}
}
