/*
 * Shows class statistics grouped by class loader for the permanent generation as a typed table,
 * and opens class statistic controllers from it. Its model name is the base name plus a per-loader
 * perm provider element and then a table-model element. Drill-downs build a child resource name
 * and resolve it through ResourceControllerUtils, with this controller's own name as parent,
 * casting the result to ClsBaseController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInPermController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByClassLoaderInPermControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByClassLoaderInPermController {

	public ClsByClassLoaderInPermControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The provider element comes first and the table-model element is appended after it.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderInPermProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * The selected loaders are used three times: as roots, to derive the method filter, and to
	 * derive the inlined-method filter; all go into a UseLoadersAsCalledRoots element.
	 */
	public ClsBaseController<?> getSelectedClassStatisticController()
			throws IOException {
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		// Dropping the last element turns A/B into
		// A/UseLoadersAsCalledRoots/CreateClassStatisticDumpByPermGenerationController once both
		// elements are added.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpByPermGenerationController());
		// The parent passed is the unstripped name, while the child is the stripped one built
		// above.
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * Appends to the full name with no roots, so A/B becomes
	 * A/B/CreateClassStatisticDumpByPermGenerationController and no loader restriction applies.
	 */
	public ClsBaseController<?> asClassStatistic() throws IOException {
		ResourceName name = getResourceName().addElement(
				new Elements.CreateClassStatisticDumpByPermGenerationController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), name);
	}
}
