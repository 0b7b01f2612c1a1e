/*
 * Builds a called-method tree model and derives resource names from the method paths selected in
 * it. The selected paths become a ShiftByCalledMethodPath element on the base name. Two variants
 * build on that shifted name: one for methods appends ShiftCalledRoots, and one for the calling
 * view appends SwitchToCalling. The model name stacks a tree provider and a typed tree model on
 * the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledJRubyMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Default implementation of the {@link CalledJRubyMethodTreeController}.
 */
public final class CalledJRubyMethodTreeControllerImpl extends AbstractCalledController<CalledJRubyMethodTreeController, TypedTreeModel> implements
		CalledJRubyMethodTreeController {

	/**
	 * Creates the {@link CalledJRubyMethodTreeControllerImpl}.
	 * 
	 * @param name the {@link ResourceName}
	 * @param reporter the {@link ProgressReporter}
	 * @throws IOException if the {@link CalledJRubyMethodTreeControllerImpl}
	 *             cannot be created
	 */
	public CalledJRubyMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		// Like the other Called* controllers, true is passed to the base constructor.
		super(name, reporter, true);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The element is built from the paths selected in the model at call time.
		ShiftByCalledMethodPath element = new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths());
		return getBaseName().addElement(element);
	}

	@Override
	protected ResourceName getSelectedCalledNameForMethodsTotal() {
		// Starts from the total name so that the method view shares the same shift, then appends
		// ShiftCalledRoots to move the roots.
		ResourceName name = getSelectedCalledNameTotal();
		return name.addElement(new ShiftCalledRoots());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		ResourceName name = getSelectedCalledNameTotal();
		// Only SwitchToCalling is added, because the path shift already fixes the roots that the
		// calling view starts from.
		return name.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The tree provider comes first and the typed tree model is layered on top of it.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledJRubyMethodTreeProvider())
				.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
