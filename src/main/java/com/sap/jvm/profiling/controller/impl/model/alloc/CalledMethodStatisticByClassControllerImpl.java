/*
 * Builds a table of called-method allocations grouped by class and turns selected classes into
 * resource names rooted at those classes. getSelectedCalledNameTotal reads the selected classes
 * once and builds a method filter and an inlined-class filter from that same array. It then
 * appends UseClassesAsCalledRoots with all three to the base name. The calling name adds only
 * SwitchToCalling, and getModelName stacks a by-class provider and a typed table model on the base
 * name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Default implementation of the
 * {@link CalledMethodStatisticByClassController}.
 */
public final class CalledMethodStatisticByClassControllerImpl extends AbstractCalledController<CalledMethodStatisticByClassController, TypedTableModel>
		implements CalledMethodStatisticByClassController {

	/**
	 * Creates the {@link CalledMethodStatisticByClassController}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledMethodStatisticByClassController}
	 *             cannot be created
	 */
	public CalledMethodStatisticByClassControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Passes true to AbstractCalledController, matching the other Called* implementations.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Read once so that both filters and the root element come from the same selection.
		ClassObject[] classes = getModel().getSelectedClasses();
		MethodFilter methodFilter = getFilterForClasses(classes);
		// A second filter is built for inlined code of the same classes and passed alongside the
		// plain method filter.
		MethodFilter inlineFilter = getFilterForInlinedClasses(classes);
		return getBaseName().addElement(new UseClassesAsCalledRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Roots are already the selected classes, so no UseTopOfStackAsCalledRoots step is added
		// before switching to calling.
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The by-class provider is appended before the typed table model that presents it.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodStatisticByClassProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
