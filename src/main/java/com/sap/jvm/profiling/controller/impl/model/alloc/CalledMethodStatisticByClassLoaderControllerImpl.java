/*
 * Builds resource names for the called-method statistic grouped by class loader, by appending
 * elements to the name from getBaseName. getModelName names the table model with a provider
 * element followed by a typed table model element. The selection methods read the class loaders
 * currently selected in that model and make them the called roots of a new name. The calling-side
 * name is the called-side name plus one SwitchToCalling element, so both sides start from the same
 * roots and filters.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementations of the interface {@link CalledMethodStatisticByClassLoaderController}.
 */
public final class CalledMethodStatisticByClassLoaderControllerImpl
	extends AbstractCalledController<CalledMethodStatisticByClassLoaderController, TypedTableModel> 
	implements CalledMethodStatisticByClassLoaderController {

	/**
	 * Constructs a new CalledMethodStatisticByClassLoader controller.
	 * @param name a resource name
	 * @param reporter a progress reporter
	 * @throws IOException in case of a previous IO error
	 */
	public CalledMethodStatisticByClassLoaderControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, true);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResourceName getSelectedCalledNameTotal() {
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		// Both filters come from the same loader array, one for regular methods and one for
		// inlined ones, so the roots element below receives a matching pair.
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		return getBaseName().addElement(new UseLoadersAsCalledRoots(loaders, methodFilter, inlineFilter));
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
			.addElement(new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCalledMethodStatisticByClassLoaderProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
