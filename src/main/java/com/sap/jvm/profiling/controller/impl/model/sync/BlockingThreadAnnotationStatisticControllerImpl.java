/*
 * Controls a table of blocking statistics grouped by the value of one thread annotation. The
 * annotation slot is read from the last element of the controller's own resource name. The slot
 * selects the annotation key and description from the session, and it also parameterizes the
 * provider in the model name. The key and the model's selected annotation values form the filter
 * for the called view. The calling view appends top-of-stack roots and a switch to calling on top
 * of that filter.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockingThreadAnnotationStatisticControllerImpl 
	extends AbstractCalledController<BlockingThreadAnnotationStatisticController, TypedTableModel> 
	implements BlockingThreadAnnotationStatisticController {

	/**
	 * Field initializers run after the superclass constructor returns, so the resource name is
	 * read at that point, and the slot stays fixed for this controller.
	 */
	private int annotationSlot = getAnnotationSlot();

	public BlockingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
	}
	
	@Override
	public int getSlot() {
		return annotationSlot;
	}
	
	@Override
	public String getKey() {
		// The key is looked up in the session by slot each time instead of being cached.
		return this.getSession().getAnnotationKey(this.annotationSlot).toString();
	}


	@Override
	public String getDescription() {
		return this.getSession().getAnnotationDescription(this.annotationSlot).toString();
	}


	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter is keyed by the annotation's key string rather than its slot number, paired
		// with the currently selected annotation values.
		ThreadElements.FilterByBlockingThreadAnnotation filterElement = new ThreadElements.FilterByBlockingThreadAnnotation(this.getKey(), this.getModel().getSelectedThreadAnnotations());
		return this.getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		return this.getSelectedCalledNameTotal()
			.addElement(new UseTopOfStackAsCalledRoots())
			.addElement(new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read again from the resource name rather than from the field, and both come
		// from the same last element.
		int slot = this.getAnnotationSlot();
		return this.getBaseName()
			.addElement(new com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockingThreadAnnotationStatisticProvider(slot))
			.addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
	
	private int getAnnotationSlot() {
		// This throws ClassCastException if the last element of the resource name is anything
		// other than the create-controller element for this statistic.
		Elements.CreateBlockingThreadAnnotationStatisticController createController = (Elements.CreateBlockingThreadAnnotationStatisticController)this.getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
