/*
 * Provides the resource names behind a table of thread annotation statistics for one annotation
 * slot. The slot comes from the CreateCalledThreadAnnotationStatisticController element that must
 * end the controller's resource name. The constructor caches that slot, and the session looks up
 * the key and description by it. The called-side name filters by the annotation key and the
 * selected annotation values. The calling-side name appends UseTopOfStackAsCalledRoots and
 * SwitchToCalling.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl
  extends AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel>
  implements CalledThreadAnnotationStatisticController {

  private int annotationSlot;

  public CalledThreadAnnotationStatisticControllerImpl(ResourceName    resourceName,
                                                       ProgressReporter progressReporter)
    throws IOException {
    super(resourceName, progressReporter, true);
    // Reading the slot here fixes it for the controller, since no shown code assigns the field
    // again. If the last element is of another type, the cast in getAnnotationSlot throws
    // ClassCastException.
    this.annotationSlot= getAnnotationSlot();
  }

  @Override
  public int getSlot() {
    return this.annotationSlot;
  }

  @Override
  public String getKey() {
    return getSession().getAnnotationKey(this.annotationSlot).toString();
  }

  @Override
  public String getDescription() {
    return getSession().getAnnotationDescription(this.annotationSlot).toString();
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The filter is keyed by the annotation's key string, not by its slot number.
    final ThreadElements.FilterByThreadAnnotation filterElement =
      new ThreadElements.FilterByThreadAnnotation(getKey(), getModel().getSelectedThreadAnnotations());
    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // Reads the slot again from the resource name instead of using the cached field; both values
    // come from the same last element.
    int slot = getAnnotationSlot();
    return getBaseName().
      addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateCalledThreadAnnotationStatisticProvider(slot)).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  protected int getAnnotationSlot() {
    Elements.CreateCalledThreadAnnotationStatisticController createController =
      (Elements.CreateCalledThreadAnnotationStatisticController) getResourceName().getLastElement();
    return createController.getAnnotationSlot();
  }

}
