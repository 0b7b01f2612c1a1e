/*
 * Builds the resource names behind a calling statistic table keyed by the values of one thread
 * annotation. The annotation slot comes from the last element of this controller's resource name;
 * it is kept in a field and used to look up the annotation's key and description in the session.
 * The selection name filters the base name by that key and the selected annotation values, and the
 * called-side name adds SwitchToCalled. The model name passes the slot to its provider.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel>
	implements CallingThreadAnnotationStatisticController {

  public CallingThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  /**
   * Field initializers run after the super constructor returns, so the slot is read once the base
   * class has finished its setup.
   */
  private int annotationSlot = getAnnotationSlot();

  @Override
  public int getSlot() {
    return annotationSlot;
  }

  @Override
  public String getKey() {
    // Looked up again on each call, from the session and the stored slot.
    return getSession().getAnnotationKey(annotationSlot).toString();
  }

  @Override
  public String getDescription() {
    // Same lookup as the key, with the description for that slot.
    return getSession().getAnnotationDescription(annotationSlot).toString();
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // Filters by the annotation key, not the slot number, paired with the annotation values
    // selected in the table.
    ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getModelName() {
    // The slot is read again from the resource name rather than the field; both come from the same
    // last element.
    int slot = getAnnotationSlot();
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCallingThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  private int getAnnotationSlot() {
    // Precondition: the resource name must end with a
    // CreateCallingThreadAnnotationStatisticController element; any other last element makes the
    // cast throw ClassCastException.
    Elements.CreateCallingThreadAnnotationStatisticController controllerName = (Elements.CreateCallingThreadAnnotationStatisticController) getResourceName().getLastElement();
    return controllerName.getAnnotationSlot();
  }
}
