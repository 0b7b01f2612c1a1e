/*
 * Controls the calling-side method statistic grouped by class loader. It mirrors the by-class
 * controller: the selected loaders yield a method filter and an inline filter through inherited
 * helpers. These go with the loaders into a UseLoadersAsCallingRoots step on the base name, and
 * SwitchToCalled is added for the called-side name. getModelName builds the table from a
 * class-loader provider step followed by a typed-table-model step.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CallingMethodStatisticByClassLoaderControllerImpl
		extends
		AbstractCallingController<CallingMethodStatisticByClassLoaderController, TypedTableModel>
		implements CallingMethodStatisticByClassLoaderController
{

	public CallingMethodStatisticByClassLoaderControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException
	{
		super(name, reporter);
	}

	/**
	 * Built on the calling name, so both names share the loaders and the filters derived from
	 * them.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// A single loaders array feeds both filter helpers and the element, so all three always
		// describe the same selection.
		ClassLoaderObject[] loaders = getModel().getSelectedClassLoaders();
		MethodFilter methodFilter = getFilterForClassLoaders(loaders);
		// The inline filter comes from getFilterForInlinedClassLoaders, while the plain filter
		// above comes from getFilterForClassLoaders.
		MethodFilter inlineFilter = getFilterForInlinedClassLoaders(loaders);
		return getBaseName().addElement(
				new UseLoadersAsCallingRoots(loaders, methodFilter, inlineFilter));
	}

	/**
	 * Example: the model name is base + by-class-loader provider + typed table model.
	 */
	@Override
	protected ResourceName getModelName()
	{
		return getBaseName().addElement(
				new com.sap.jvm.profiling.presentation.typed.alloc.Elements.CreateCallingMethodStatisticByClassLoaderProvider())
				.addElement(
				new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

}
