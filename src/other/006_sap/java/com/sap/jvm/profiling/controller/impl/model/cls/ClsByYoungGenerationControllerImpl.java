/*
 * Shows class statistics for the young generation as a typed table, and opens controllers that
 * group them by class loader. The model name appends a young-generation provider element and a
 * table-model element to the base name. The unrestricted loader view goes through a private helper
 * that replaces the last element of this controller's name, while the selection path builds its
 * name inline with a UseClassesAsCalledRoots element before the controller element.
 * ResourceControllerUtils resolves each child name with this controller's name as parent, and
 * allocated-class filtering is delegated to CallingUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByYoungGenerationController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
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

	public ClsByYoungGenerationControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The provider element is appended first, then the table-model element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByYoungGenerationProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Replaces the last element of this controller's name with the given one and resolves it under
	 * the unstripped name.
	 */
	private ResourceController<?> getResourceControllerImpl(
			ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		// A name A/B with element X becomes A/X.
		ResourceName tmpName = parent.stripLastElement();
		tmpName = tmpName.addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}

	/**
	 * Without roots, the loader view spans every class of the table.
	 */
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		return (ClsBaseController<?>) getResourceControllerImpl(new Elements.CreateClassStatisticDumpByClassLoaderInYoungController());
	}

	/**
	 * The selected classes become roots and also yield the method filter and the inlined-method
	 * filter.
	 */
	public ClsBaseController<?> getSelectedClassLoaderStatisticController()
			throws IOException {
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		// Two elements follow the strip, so the helper is not used; A/B ends as
		// A/UseClassesAsCalledRoots/CreateClassStatisticDumpByClassLoaderInYoungController.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes,
				methodFilter, inlineFilter));
		temp = temp
				.addElement(new Elements.CreateClassStatisticDumpByClassLoaderInYoungController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * CallingUtils gets this controller's name and the filters, not the table selection; the
	 * result is cast to a raw ClsBaseController.
	 */
	public ClsBaseController filterByAllocatedClass(ClassFilter[] filters)
			throws IOException {
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(
				getResourceName(), filters);
	}
}
