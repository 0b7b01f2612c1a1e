/*
 * Shows young-generation class statistics grouped by class loader as a typed table, and derives
 * class-statistic controllers from it. Both derivations replace the last element of this
 * controller's resource name. The drill-down also inserts a roots element built from the loaders
 * selected in the TypedTableModel and from filters computed for them. Every new name goes to
 * ResourceControllerUtils, with this controller's name as the parent, and the result is cast to
 * ClsBaseController.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByYoungGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInYoungController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderInYoungProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByClassLoaderInYoungControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByClassLoaderInYoungController {

	public ClsByClassLoaderInYoungControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getModelName() {
		// Appends to getBaseName(), not to the full resource name: first the young-generation
		// by-loader provider, then the typed-table element.
		return getBaseName().addElement(new CreateClassStatisticDumpValueByClassLoaderInYoungProvider()).addElement(new CreateTypedTableModel());
	}

	@Override
	public ClsBaseController<?> getSelectedClassStatisticController() throws IOException {
		// The current table selection; the method filter and the inline filter are derived from
		// these same loaders so that they match the roots.
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);

		// Removing the last element first gives [X, Y] -> [X, roots, young statistic] after the
		// two appends. Without the strip, the new elements would sit after Y.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders, methodFilter, inlineFilter));
		temp = temp.addElement(new CreateClassStatisticDumpByYoungGenerationController());
		
		// Resolved with this controller's name as the parent. The raw cast fails with
		// ClassCastException if the resolved type differs.
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}

	/**
	 * Like the selection drill-down, this replaces this controller's last element, but adds no
	 * roots. The raw cast throws ClassCastException if the resolved controller is not a
	 * ClsBaseController.
	 */
	@Override
	public ClsBaseController<?> asClassStatistic() throws IOException {
		ResourceName name = getResourceName().stripLastElement().addElement(new CreateClassStatisticDumpByYoungGenerationController());
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), name);
	}
}
