/*
 * Shows class-statistic values grouped by class loader as a typed table, and derives further
 * controllers from it. It can open a class-loader statistic, drill down from the selected classes,
 * or delegate an allocated-class filter to CallingUtils. Derived names come either from the base
 * name or from this controller's resource name with its last element replaced.
 * ResourceControllerUtils resolves them with this controller's name as the parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsValueStatisticController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class ClsByGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsValueStatisticController<ResourceController> {

	public ClsByGenerationControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
		// The model name is the base name plus the by-class-loader value provider, followed by the
		// typed-table element.
		return getBaseName().addElement(new CreateClassStatisticDumpValueByClassLoaderProvider()).addElement(new CreateTypedTableModel());
	}

	@Override
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		// This appends to getBaseName(), the same prefix getModelName uses. The selection
		// drill-down below instead strips the last element of the full resource name.
		ResourceName name = getBaseName().addElement(new CreateClassStatisticDumpByClassLoaderController());
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), name);
	}

	@Override
	public ClsBaseController<?> getSelectedClassLoaderStatisticController() throws IOException {
		// The classes selected in the table; both filters are computed from this one array and
		// passed into the roots element with it.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		// Replacing the last element gives [X, Y] -> [X, roots, loader statistic], so the result
		// is a sibling of this controller.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
		temp = temp.addElement(new CreateClassStatisticDumpByClassLoaderController());
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}
	
	@Override
	public ClsBaseController filterByAllocatedClass(ClassFilter[] filters) throws IOException {
		// CallingUtils builds the filtered name, with this controller's full name as the parent.
		// The raw cast throws ClassCastException on any other controller type.
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(getResourceName(), filters);
	}
}
