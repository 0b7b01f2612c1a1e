/*
 * Builds resource names for a blocked-time table grouped by blocked thread ID, and the names that
 * narrow the snapshot to the selected threads. The filter is applied on the called side and gets
 * both the IDs and the names selected in the table. The calling name is derived from the filtered
 * called name: it adds the stack tops as called roots and then switches to calling. The selection
 * is read at call time.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedThreadIdStatisticControllerImpl extends
	AbstractCalledController<BlockedThreadIdStatisticController, TypedTableModel> implements
	BlockedThreadIdStatisticController
{
	public BlockedThreadIdStatisticControllerImpl(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		// The third argument is false, as in the other called-side controllers shown here.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		// The IDs and names come from the same current table selection and are passed together to
		// the filter.
		ThreadElements.FilterByBlockedThreadId filterElement = new ThreadElements.FilterByBlockedThreadId(getModel()
			.getSelectedThreadIds(), getModel().getSelectedThreadNames());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// The order matters. The roots are set on the called view first, and the switch then
		// builds the calling view from them.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName()
	{
		// The provider element precedes the typed-table element, which builds the table from it.
		return getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedThreadIdStatisticProvider())
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
}
