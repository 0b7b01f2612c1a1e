/*
 * Builds resource names for the called-method tree, where the selection is a set of call paths
 * rather than single methods. getModelName chains a tree provider element and a typed tree model
 * element onto the base name. The called-side name shifts the base name by the selected method
 * paths. Two further names extend it: one shifts the called roots, and the other switches to the
 * calling direction.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledMethodTreeController}.
 */
public final class CalledMethodTreeControllerImpl
	extends AbstractCalledController<CalledMethodTreeController, TypedTreeModel> 
	implements CalledMethodTreeController {

	/**
	 * Constructs a new CalledMethodTree controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		return getBaseName().addElement(new ShiftByCalledMethodPath(getModel().getSelectedMethodPaths()));
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameForMethodsTotal() {
		// Starts from the path-shifted name and then shifts the roots. The calling-side name below
		// branches from the path-shifted name without this step.
		return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCallingNameTotal() {
		return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResourceName getModelName() {
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodTreeProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

}
