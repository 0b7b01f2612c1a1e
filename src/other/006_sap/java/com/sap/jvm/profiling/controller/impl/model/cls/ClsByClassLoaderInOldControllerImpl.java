/*
 * Shows class statistics grouped by class loader for the old generation as a typed table, and
 * opens class statistic controllers from it. The table model is named by appending a per-loader
 * provider element and then a table-model element to the base name. Each drill-down builds a child
 * resource name and passes it, with this controller's own name as parent, to
 * ResourceControllerUtils, which returns the controller that is then cast to ClsBaseController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInOldController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByClassLoaderInOldControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByClassLoaderInOldController {

	public ClsByClassLoaderInOldControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The table-model element is appended last, on top of the old-generation per-loader provider
	 * element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderInOldProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Turns the loaders selected in the table into a method filter and an inlined-method filter,
	 * and wraps all three in one UseLoadersAsCalledRoots element.
	 */
	public ClsBaseController<?> getSelectedClassStatisticController()
			throws IOException {
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		// The last element is dropped, so a name A/B becomes
		// A/UseLoadersAsCalledRoots/CreateClassStatisticDumpByOldGenerationController.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpByOldGenerationController());
		// The parent is this controller's full, unstripped name.
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * Nothing is stripped and no roots are added, so A/B becomes
	 * A/B/CreateClassStatisticDumpByOldGenerationController and no loader restriction applies.
	 */
	public ClsBaseController<?> asClassStatistic() throws IOException {
		ResourceName name = getResourceName().addElement(
				new Elements.CreateClassStatisticDumpByOldGenerationController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), name);
	}
}
