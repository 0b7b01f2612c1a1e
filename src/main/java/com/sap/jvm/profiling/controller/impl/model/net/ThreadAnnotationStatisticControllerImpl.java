/*
 * Controls the table of thread annotation values for one annotation slot. The slot travels in the
 * CreateThreadAnnotationStatisticController element at the end of this controller's resource name.
 * The constructor reads it once, and the key, the description and the model provider are then
 * built from it. The annotation values selected in the table filter the snapshot under that slot's
 * key for the called and calling views.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class ThreadAnnotationStatisticControllerImpl extends AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {

	/**
	 * Set in the constructor from the create element; getSlot, getKey and getDescription all read
	 * it.
	 */
	private int annotationSlot;
	
	public ThreadAnnotationStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {

		super(name, reporter, false);
		
		// The slot is read only after the super constructor returns, because Java allows no call
		// before it.
		this.annotationSlot = this.getAnnotationSlot();

	}	
	
	@Override
	public int getSlot() {
		
		return this.annotationSlot;
		
	}
	
	/**
	 * Asks the session for this slot's key and converts it to a String; getSelectedCalledNameTotal
	 * builds its filter from this value.
	 */
	@Override
	public String getKey() {
		
		return this.getSession().getAnnotationKey(this.annotationSlot).toString();
		
	}
	
	@Override
	public String getDescription() {
		
		return this.getSession().getAnnotationDescription(this.annotationSlot).toString();
		
	}
	
	/**
	 * Pairs the annotation key of this slot with the values selected in the table.
	 */
	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		
		final ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(this.getKey(), this.getModel().getSelectedThreadAnnotations());
		
		return this.getBaseName().addElement(filterElement);
				
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
	
		final ResourceName name = this.getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
					
		return name;
		
	}

	@Override
	protected ResourceName getModelName() {
	
		// Reads the slot from the resource name again instead of using the field; both come from
		// the same last element.
		final int slot = this.getAnnotationSlot();
		
		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
	/**
	 * Throws a ClassCastException if the last element of the name is not the thread annotation
	 * create element.
	 */
	private int getAnnotationSlot() {
		
		final Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) this.getResourceName().getLastElement();

		return createController.getAnnotationSlot();
		
	}
	
}
