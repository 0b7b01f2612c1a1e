/*
 * Provides the calling-side statistic grouped by class loader on top of AbstractCallingController.
 * The selected class loaders become the calling roots, together with a method filter and an inline
 * filter built for them. Adding SwitchToCalled to that calling name gives the called name. The
 * table model name comes only from the base name, a loader provider and a typed table model.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByClassLoaderController}.
 */
public final class CallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<CallingMethodStatisticByClassLoaderController, TypedTableModel> implements CallingMethodStatisticByClassLoaderController {

	/**
	 * This is the implementation of {@link CallingMethodStatisticByClassLoaderController}.
	 * 
	 * @param name the resource name of the element of this controller 
	 * @param reporter the progress reporter
	 * @throws IOException if an I/O error occurs
	 */
	public CallingMethodStatisticByClassLoaderControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {		
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The calling name is recomputed on each call, so the called name follows the current
		// class loader selection.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {		
		// Despite the variable name, this array holds ClassLoaderObject entries taken from the
		// class loader selection.
		ClassLoaderObject[] classes = getSelectedClassLoaders();
		
		MethodFilter methodFilter = getFilterForClassLoaders(classes);
		// The inline filter comes from a second call to getSelectedClassLoaders rather than from
		// the array above.
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
		
		// UseLoadersAsCallingRoots bundles the loaders with both filters as a single element on
		// the base name.
		return getBaseName().addElement(new UseLoadersAsCallingRoots(classes, methodFilter, inlineFilter));
	}

	@Override
	protected ResourceName getModelName() {
		// The model name does not depend on the selection and places the provider before the
		// table-model element.
		return getBaseName()
				.addElement(new CreateCallingMethodStatisticByClassLoaderProvider())
				.addElement(new CreateTypedTableModel());
	}
}
