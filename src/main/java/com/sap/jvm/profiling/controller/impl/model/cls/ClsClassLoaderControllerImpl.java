/*
 * Shows class-loader statistics with per-generation values as a typed table, and derives
 * value-statistic controllers from it. It can derive one for the whole table or for the loaders
 * selected in it. Both derivations replace the last element of this controller's resource name.
 * The drill-down first inserts a roots element built from the selected loaders and filters
 * computed for them. ResourceControllerUtils resolves each name with this controller's name as the
 * parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpValueStatisticController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueGenerationProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsClassLoaderControllerImpl extends
		AbstractTypedController<TypedTableModel>  implements
		ClsClassLoaderController {

	public ClsClassLoaderControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
		// Appends the generation value provider and then the typed-table element to getBaseName(),
		// not to the full resource name.
		return getBaseName().addElement(new CreateClassStatisticDumpValueGenerationProvider()).addElement(new CreateTypedTableModel());
	}

	@Override
	public ClsBaseController<?> getSelectedClassStatisticController() throws IOException {
		// The current loader selection; the method filter and the inline filter are derived from
		// this same array.
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);

		// Stripping the last element turns [X, Y] into [X, roots, value statistic] once the two
		// elements are appended, a sibling of this controller.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseLoadersAsCalledRoots(loaders, methodFilter, inlineFilter));
		temp = temp.addElement(new CreateClassStatisticDumpValueStatisticController());
		
		// Resolved with this controller's name as the parent. The raw cast throws
		// ClassCastException if the controller is not a ClsBaseController.
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}

	/**
	 * Replaces this controller's last element, like the selection drill-down but without roots.
	 * The raw cast throws ClassCastException on a mismatched controller.
	 */
	@Override
	public ClsBaseController<?> asClassStatistic() throws IOException {
		ResourceName name = getResourceName().stripLastElement().addElement(new CreateClassStatisticDumpValueStatisticController());
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), name);
	}
}
