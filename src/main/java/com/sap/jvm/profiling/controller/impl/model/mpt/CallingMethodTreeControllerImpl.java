/*
 * Controller for the calling-method tree of a method-parameter trace. The selected method paths
 * shift the base name to give the calling selection. The called selection is derived from that by
 * switching back to the called direction, the reverse of how called-side controllers derive
 * theirs.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCallingMethodPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;

import java.io.IOException;

public final class CallingMethodTreeControllerImpl extends AbstractCallingController<CallingMethodTreeController, TypedTreeModel>
	implements CallingMethodTreeController
{
	public CallingMethodTreeControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter);
	}
	
	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		// Built from the calling selection, so both selections reflect the same method paths.
		return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
	}
	
	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		return getBaseName().addElement(new ShiftByCallingMethodPath(getModel().getSelectedMethodPaths()));
	}
	
	@Override
	protected ResourceName getModelName()
	{
		// The model is a typed tree built by a calling-method tree provider on the base name.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.mpt.Elements.CreateCallingMethodTreeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTreeModel());
	}

	/**
	 * Overrides the inherited snapshot creation so that it does nothing and CallingUtils is not
	 * reached from this controller.
	 */
	@Override
	public void createSnapshot(ProgressReporter reporter)
	{
		// nothing to do
	}
}
