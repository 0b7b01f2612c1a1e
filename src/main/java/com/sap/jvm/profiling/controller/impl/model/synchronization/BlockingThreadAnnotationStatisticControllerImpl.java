package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Controller to create context sensitive tabular model. table contains class,
 * method and blocking thread annotation information.
 *
 */
public final class BlockingThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<BlockingThreadAnnotationStatisticController, TypedTableModel> implements
		BlockingThreadAnnotationStatisticController {
	/**
	 * slot of annotation key to be used (is stored in the resource name)
	 */
	private int annotationSlot;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            resource name to instantiate controller
	 * @param progressReporter
	 *            progress reporter to report progress to
	 * @throws IOException
	 *             if I/O problem occurs
	 */
	public BlockingThreadAnnotationStatisticControllerImpl(ResourceName name, ProgressReporter progressReporter)
			throws IOException {
		super(name, progressReporter, false);
		// Read once, after the superclass constructor, because getAnnotationSlot needs the
		// resource name to be available.
		annotationSlot = getAnnotationSlot();
	}

	public int getSlot() {
		return annotationSlot;
	}

	public String getKey() {
		// The slot is resolved to its key through the session on every call. Nothing here caches
		// the key.
		return getName().getSession().getAnnotationKey(annotationSlot).toString();
	}

	public String getDescription() {
		return getName().getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The filter takes the annotation key string, not the slot number, together with the
		// currently selected annotation values.
		FilterByBlockingThreadAnnotation filterElement = new FilterByBlockingThreadAnnotation(getKey(),
				getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Built on top of the called name, so the calling view keeps the same annotation filter.
		return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(
				new SwitchToCalling());
	}

	@Override
	protected ResourceName getModelName() {
		// Reads the slot from the resource name again instead of using the annotationSlot field.
		int slot = getAnnotationSlot();
		return getBaseName().addElement(new CreateBlockingThreadAnnotationStatisticProvider(slot)).addElement(
				new CreateTypedTableModel());
	}

	/**
	 * Retrieve the annotation slot from the resource name.
	 * 
	 * @return annotation key slot
	 */
	private int getAnnotationSlot() {
		// The resource name's last element must be a
		// CreateBlockingThreadAnnotationStatisticController. Any other element type throws
		// ClassCastException here, and also fails the constructor.
		CreateBlockingThreadAnnotationStatisticController createController = (CreateBlockingThreadAnnotationStatisticController) getResourceName()
				.getLastElement();
		return createController.getAnnotationSlot();
	}

}
