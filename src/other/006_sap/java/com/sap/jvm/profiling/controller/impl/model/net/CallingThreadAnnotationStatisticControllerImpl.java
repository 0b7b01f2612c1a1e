/*
 * A calling-side statistic controller grouped by one thread annotation slot. It reads that slot
 * from the create element at the end of its own resource name. It builds selection names by
 * filtering on the annotation key and the annotations chosen in the model. The called-side name
 * adds a switch element to that filter.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;

import java.io.IOException;

public final class CallingThreadAnnotationStatisticControllerImpl extends
    AbstractCallingController<CallingThreadAnnotationStatisticController, TypedTableModel> implements
    CallingThreadAnnotationStatisticController {
  private int annotationSlot;
  
  /**
   * The slot is read after the super constructor returns. The cast in getAnnotationSlot fails
   * unless the name's last element is a CreateCallingThreadAnnotationStatisticController.
   */
  public CallingThreadAnnotationStatisticControllerImpl(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    super(resourceName, reporter);
    annotationSlot = getAnnotationSlot();
  }

  @Override
  public int getSlot() {
    return annotationSlot;
  }

  @Override
  public String getKey() {
    return getSession().getAnnotationKey(annotationSlot).toString();
  }

  @Override
  public String getDescription() {
    return getSession().getAnnotationDescription(annotationSlot).toString();
  }
  
  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Reuses the calling filter and then appends SwitchToCalled, so both selections filter on the
    // same annotations.
    return getSelectedCallingNameTotal().addElement(new SwitchToCalled());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    ThreadElements.FilterByThreadAnnotation filterElement = new ThreadElements.FilterByThreadAnnotation(getKey(),
        getModel().getSelectedThreadAnnotations());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getModelName() {
    // Reads the slot from the resource name instead of the field, so it does not depend on the
    // constructor having set the field.
    int slot = getAnnotationSlot();
    return getBaseName()
        .addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCallingThreadAnnotationStatisticProvider(slot))
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }
  
  private int getAnnotationSlot() {
    Elements.CreateCallingThreadAnnotationStatisticController createController = 
        (Elements.CreateCallingThreadAnnotationStatisticController)getResourceName().getLastElement();
    return createController.getAnnotationSlot();
  }
}
