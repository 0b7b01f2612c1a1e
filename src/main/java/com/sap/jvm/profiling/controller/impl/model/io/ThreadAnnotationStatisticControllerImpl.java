/*
 * Controller for a statistic table over an I/O trace, grouped by thread annotation, for one
 * annotation slot. The slot is read from the last element of the controller's resource name. The
 * key and description shown for that slot come from the session. A selection becomes a new
 * resource name: the called name filters the base name by the annotation key and the selected
 * values, and the calling name extends that called name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel>
	implements ThreadAnnotationStatisticController
{
	/**
	 * Index of the annotation in the session. It is set once in the constructor and not changed
	 * afterwards.
	 */
	private int annotationSlot;

	public ThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter, false);
		annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot()
	{
		return annotationSlot;
	}

	@Override
	public String getKey() 
	{
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	@Override
	public String getDescription()
	{
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal()
	{
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal()
	{
		// Order matters: the top-of-stack roots are set on the filtered called name before it is
		// switched to the calling direction.
		ResourceName name = getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName()
	{
		// Reads the slot from the resource name again instead of from the field, so the result
		// does not depend on the constructor having already assigned annotationSlot.
		int slot = getAnnotationSlot();

		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}

	private int getAnnotationSlot()
	{
		// The cast assumes the name ends with the element that created this controller; any other
		// last element raises ClassCastException.
		Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}
}
