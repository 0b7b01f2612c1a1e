/*
 * Shows class statistics for the permanent generation as a typed table, and opens controllers that
 * group them by class loader. The model name is the base name plus a perm-generation provider
 * element and a table-model element. A private helper resolves the unrestricted loader view by
 * replacing the last element of this controller's name, and the selection path repeats that
 * pattern inline with a UseClassesAsCalledRoots element inserted first. Every drill-down passes
 * this controller's name as parent to ResourceControllerUtils, and allocated-class filtering goes
 * to CallingUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsBaseController;
import com.sap.jvm.profiling.controller.model.cls.ClsByPermGenerationController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public class ClsByPermGenerationControllerImpl extends
		AbstractTypedController<TypedTableModel> implements
		ClsByPermGenerationController {

	public ClsByPermGenerationControllerImpl(ResourceName resourceName,
			ProgressReporter progressReporter) throws IOException {
		super(resourceName, progressReporter);
	}

	/**
	 * The table-model element is appended after the perm-generation provider element.
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.cls.Elements.CreateClassStatisticDumpValueByPermGenerationProvider())
				.addElement(
						new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	/**
	 * Resolves the controller for this name's parent extended by a single element.
	 */
	private ResourceController<?> getResourceControllerImpl(
			ResourceNameElement toAdd) throws IOException {
		ResourceName parent = getResourceName();
		// For a name A/B and an element X, the child name becomes A/X; the unstripped A/B stays
		// the parent.
		ResourceName tmpName = parent.stripLastElement();
		tmpName = tmpName.addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}

	/**
	 * No class roots are added, so the loader view covers all classes of this table.
	 */
	public ClsBaseController<?> asClassLoaderStatistic() throws IOException {
		return (ClsBaseController<?>) getResourceControllerImpl(new Elements.CreateClassStatisticDumpByClassLoaderInPermController());
	}

	/**
	 * Builds the stripped name inline because two elements are appended, the roots and then the
	 * controller element, where the helper takes only one.
	 */
	public ClsBaseController<?> getSelectedClassLoaderStatisticController()
			throws IOException {
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		// For a name A/B this yields
		// A/UseClassesAsCalledRoots/CreateClassStatisticDumpByClassLoaderInPermController once
		// both elements are added.
		ResourceName temp = getResourceName().stripLastElement();
		temp = temp.addElement(new UseClassesAsCalledRoots(classes,
				methodFilter, inlineFilter));
		temp = temp.addElement(new Elements.CreateClassStatisticDumpByClassLoaderInPermController());
		return (ClsBaseController<?>) ResourceControllerUtils
				.getResourceController(getResourceName(), temp);
	}

	/**
	 * The selection is not used; CallingUtils receives this controller's name and the filters, and
	 * the result is cast to a raw ClsBaseController.
	 */
	public ClsBaseController filterByAllocatedClass(ClassFilter[] filters)
			throws IOException {
		return (ClsBaseController) CallingUtils.filterByAllocatedClass(
				getResourceName(), filters);
	}
}
