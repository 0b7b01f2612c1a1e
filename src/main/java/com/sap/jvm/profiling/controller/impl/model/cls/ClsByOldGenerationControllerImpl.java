/*
 * Shows old-generation class statistics as a typed table, and derives class-loader statistic
 * controllers from it, either for the whole table or for its selected classes. It also delegates
 * filtering by allocated class to CallingUtils. The class-loader derivations replace the last
 * element of this controller's resource name, and ResourceControllerUtils resolves them with this
 * controller's name as the parent. The selection comes from getModel(), a TypedTableModel.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByClassLoaderInOldController;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByOldGenerationProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByOldGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByOldGenerationController {

	public ClsByOldGenerationControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	@Override
	protected ResourceName getModelName() {
		// Built on getBaseName(), with the old-generation value provider appended before the
		// typed-table element.
		return getBaseName().addElement(new CreateClassStatisticDumpValueByOldGenerationProvider()).addElement(new CreateTypedTableModel());
	}

	@Override
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		// The last element is dropped so the new element replaces it: [X, Y] becomes [X,
		// old-generation by-loader].
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new CreateClassStatisticDumpByClassLoaderInOldController());
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}

	@Override
	public ClsBaseController<?> getSelectedClassLoaderStatisticController() throws IOException {
		// The selected classes; the method filter and the inline filter are computed from this
		// same array.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);

		// After stripping, the roots element goes in before the statistic element: [X, Y] becomes
		// [X, roots, old-generation by-loader].
		ResourceName temp = getResourceName().stripLastElement();
		
		temp = temp.addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
		temp = temp.addElement(new CreateClassStatisticDumpByClassLoaderInOldController());
		
		// This controller's name is the parent argument, and the raw cast throws
		// ClassCastException if the types do not match.
		return (ClsBaseController) ResourceControllerUtils.getResourceController(getResourceName(), temp);
	}

	@Override
	public ClsBaseController<?> filterByAllocatedClass(ClassFilter[] filters) throws IOException {
		// Unlike the other derivations, this keeps the whole resource name. CallingUtils appends
		// the filter and then repeats the last element.
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(getResourceName(), filters);
	}
}
