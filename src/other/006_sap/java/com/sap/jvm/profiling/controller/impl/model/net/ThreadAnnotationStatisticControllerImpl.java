/*
 * Presents a table of statistics grouped by the values of one thread-annotation slot. The slot is
 * read from the last element of the resource name, which must be a
 * CreateThreadAnnotationStatisticController element. The slot's key and description are fetched
 * from the session on each call. Selection names filter the base data by the selected annotation
 * values under that key, and the calling variant further reroots it on top-of-stack frames and
 * switches to the calling view.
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

public final class ThreadAnnotationStatisticControllerImpl extends
		AbstractCalledController<ThreadAnnotationStatisticController, TypedTableModel> implements ThreadAnnotationStatisticController {
	
	/*
	 *  The annotation slot, cached from the resource name at construction time.
	 */
	private int annotationSlot;

	public ThreadAnnotationStatisticControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		super(name, reporter, false);
		// Runs after super so that getResourceName is available; the slot is kept fixed for the
		// controller's lifetime.
		this.annotationSlot = getAnnotationSlot();
	}

	@Override
	public int getSlot() {
		return annotationSlot;
	}

	@Override
	public String getKey() {
		// The key is looked up in the session and converted to a String on every call, not cached.
		return getSession().getAnnotationKey(annotationSlot).toString();
	}

	@Override
	public String getDescription() {
		return getSession().getAnnotationDescription(annotationSlot).toString();
	}

	@Override
	protected ResourceName getSelectedCalledNameTotal() {
		// The selection is read from the model at call time, so the name reflects the current
		// table selection under this slot's key.
		ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
		return getBaseName().addElement(filterElement);
	}

	@Override
	protected ResourceName getSelectedCallingNameTotal() {
		// Order matters: the annotation filter comes first, then top-of-stack frames become the
		// called roots, and only then is the view switched to calling.
		ResourceName name = getSelectedCalledNameTotal()
				.addElement(new UseTopOfStackAsCalledRoots())
				.addElement(new SwitchToCalling());
		return name;
	}

	@Override
	protected ResourceName getModelName() {
		// The slot is read from the resource name directly, so this method does not depend on the
		// cached field having been assigned.
		int slot = getAnnotationSlot();
		// The provider element for the slot comes before the typed-table-model element, which
		// builds its table from that provider.
		return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
	}
	
	private int getAnnotationSlot(){
		// Throws ClassCastException if the name's last element is any other element type.
		Elements.CreateThreadAnnotationStatisticController createController = (Elements.CreateThreadAnnotationStatisticController) getResourceName().getLastElement();
		return createController.getAnnotationSlot();
	}

}
