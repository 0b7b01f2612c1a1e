/*
 * Shows class-loader statistic values as a typed table, and opens class statistic value
 * controllers from it. The model name appends a generation value provider element and then a
 * table-model element to the base name. One drill-down restricts the class view to the loaders
 * selected in the table, and the other applies no loader restriction. Each resolves its child name
 * through ResourceControllerUtils with this controller's own name as parent and casts the result
 * to ClsBaseController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsClassLoaderControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsClassLoaderController {

	public ClsClassLoaderControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The table-model element is appended on top of the provider element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueGenerationProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * The selected loaders give a method filter and an inlined-method filter, and all three form
	 * one UseLoadersAsCalledRoots element.
	 */
	public ClsBaseController<?> getSelectedClassStatisticController()
			throws IOException {
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		// Dropping the last element yields, for a name A/B,
		// A/UseLoadersAsCalledRoots/CreateClassStatisticDumpValueStatisticController.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpValueStatisticController());
		// The unstripped name of this controller is passed as parent.
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	public ClsBaseController<?> asClassStatistic() throws IOException {
		// The last element is replaced by the controller element and no roots are added. The class
		// view covers every loader.
		ResourceName name = getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticDumpValueStatisticController());
		// For a name A/B the child is A/CreateClassStatisticDumpValueStatisticController, resolved
		// under A/B.
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), name);
	}
}
