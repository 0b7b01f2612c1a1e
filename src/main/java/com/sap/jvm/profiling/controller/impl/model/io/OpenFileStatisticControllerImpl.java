/*
 * Drives the open-file statistics table of an I/O snapshot and derives its resource names from its
 * own name. That name's last element must be a CreateOpenFileStatisticController carrying the name
 * of the resource used as file filter. The table comes from an open-file provider built on that
 * filter. A selection narrows the base name to the chosen file names and then to the filter
 * resource, and the calling variant extends that selected name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.io.Elements.CreateOpenFileStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class OpenFileStatisticControllerImpl extends AbstractCalledController<OpenFileStatisticController, TypedTableModel> implements OpenFileStatisticController {

	public OpenFileStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// Throws ClassCastException if the last element of this controller's name is of another
		// type.
		final Elements.CreateOpenFileStatisticController createElement = (Elements.CreateOpenFileStatisticController)getResourceName().getLastElement();
		final ResourceName openFileFilterName = createElement.getName();
        final FilterByFileFilterResource openFileFilterElement = new FilterByFileFilterResource(openFileFilterName);
		final FilterByFileName nameFilterElement = new FilterByFileName(getModel().getSelectedFileNames());

		// open file statistics of selected files
		return getBaseName().addElement(nameFilterElement).addElement(openFileFilterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		ResourceName name = getSelectedCalledNameTotal();

		// create total calling tree stats...
		name = name.addElement(new UseTopOfStackAsCalledRoots());
		// Top-of-stack entries become the called roots before the view switches to calling, so the
		// switch works on those roots.
		name = name.addElement(new SwitchToCalling());
		
		return name;
	}

    @Override
    protected ResourceName getModelName() {
		final Elements.CreateOpenFileStatisticController createElement = (Elements.CreateOpenFileStatisticController)getResourceName().getLastElement();
		final ResourceName filterName = createElement.getName();
		
		return getBaseName().addElement(new CreateOpenFileStatisticProvider(filterName)).addElement(new CreateTypedTableModel());
    }
}
