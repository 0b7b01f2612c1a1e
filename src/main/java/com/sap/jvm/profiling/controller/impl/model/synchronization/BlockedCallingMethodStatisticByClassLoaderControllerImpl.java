/*
 * Builds the resource names for a table of blocked calling-method statistics grouped by class
 * loader. The calling-side name comes first: the selected loaders, with a loader filter and an
 * inlined-loader filter, become calling roots on the base name. The called-side name appends
 * SwitchToCalled to that name, so both directions use one loader selection. The model name appends
 * a by-loader provider and a typed table model to the base name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCallingMethodStatisticByClassLoaderProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.UseLoadersAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByClassLoaderControllerImpl extends AbstractCallingController<BlockedCallingMethodStatisticByClassLoaderController, TypedTableModel> implements BlockedCallingMethodStatisticByClassLoaderController {

	//===========================================================================

	public BlockedCallingMethodStatisticByClassLoaderControllerImpl(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
		
		// Two-argument super call, as in the other calling-side controllers.
		super(name, progressReporter);
	}

	//===========================================================================

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		// The called name is layered on the calling name rather than on the base name, keeping the
		// loader roots and filters.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		
		final ClassLoaderObject[] loaders = getSelectedClassLoaders();
		// The loader filter and the inlined-loader filter are both passed to
		// UseLoadersAsCallingRoots.
		final MethodFilter filterForClassLoaders = getFilterForClassLoaders(loaders);
		final MethodFilter filterForInlinedLoaders = getFilterForInlinedClassLoaders(getSelectedClassLoaders());
		// The roots element uses the loaders array read first, with both filters.
		return getBaseName().addElement(new UseLoadersAsCallingRoots(loaders, filterForClassLoaders, filterForInlinedLoaders));
	}

	@Override
	protected ResourceName getModelName() {
	
		// Independent of the loader selection; provider element first, then the typed table model.
		return getBaseName().addElement(new CreateBlockedCallingMethodStatisticByClassLoaderProvider()).addElement(new CreateTypedTableModel());
	}

	// ==========================================================================
}
