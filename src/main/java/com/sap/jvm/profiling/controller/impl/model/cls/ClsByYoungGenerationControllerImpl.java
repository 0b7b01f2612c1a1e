/*
 * Shows young-generation class statistics as a typed table, and opens class-loader statistic
 * controllers from it, for the whole table or for the selected classes. It also delegates
 * allocated-class filtering to CallingUtils. Whole-table navigation goes through a private helper
 * that swaps the last element of this controller's resource name. The selection drill-down does
 * the same swap inline, adding a roots element built from the selected classes and their filters.
 * Every resolution passes this controller's name as the parent.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInYoungController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByYoungGenerationController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByYoungGenerationProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByYoungGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByYoungGenerationController {

	public ClsByYoungGenerationControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getModelName() {
		// Uses getBaseName() as the prefix, appending the young-generation value provider and then
		// the typed-table element.
		return getBaseName().addElement(new CreateClassStatisticDumpValueByYoungGenerationProvider()).addElement(new CreateTypedTableModel());
	}
	
	/**
	 * Replaces the last element of this controller's name with toAdd, e.g. [X, Y] -> [X, toAdd],
	 * then resolves that name with the original name as the parent.
	 */
	private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		ResourceName tmpName = parent.stripLastElement();
		tmpName = tmpName.addElement(toAdd);
		
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}

	@Override
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		return (ClsBaseController<?>) getResourceControllerImpl(new CreateClassStatisticDumpByClassLoaderInYoungController());
	}

	@Override
	public ClsBaseController<?> getSelectedClassLoaderStatisticController() throws IOException {
		// The classes selected in the table; the method filter and the inline filter are both
		// computed from this array.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		// After stripping, the order is roots first, then statistic: [X, Y] becomes [X, roots,
		// young by-loader].
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
		temp = temp.addElement(new CreateClassStatisticDumpByClassLoaderInYoungController());
		// This controller's name is the parent argument. The raw cast throws ClassCastException if
		// the resolved type differs.
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}

	@Override
	public ClsBaseController<?> filterByAllocatedClass(ClassFilter[] filters) throws IOException {
		// This keeps the whole resource name. CallingUtils appends the filter element and then a
		// repeat of the last element.
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(getResourceName(), filters);
	}

}
