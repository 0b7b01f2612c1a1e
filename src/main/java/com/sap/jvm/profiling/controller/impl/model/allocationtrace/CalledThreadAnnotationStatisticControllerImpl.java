/*
 * Supplies the resource names behind a statistic of called data grouped by a thread annotation in
 * an allocation trace. The annotation slot comes from the element that created this controller,
 * read once in the constructor. The session then maps that slot to the annotation's key and
 * description. Selected annotation values filter the inherited base name by that key. The calling
 * name adds top-of-stack roots before switching to the calling direction.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class CalledThreadAnnotationStatisticControllerImpl extends
    AbstractCalledController<CalledThreadAnnotationStatisticController, TypedTableModel>
    implements CalledThreadAnnotationStatisticController {

  /**
   * This is set once in the constructor and read by getSlot, getKey and getDescription.
   */
  private int annotationSlot;

  public CalledThreadAnnotationStatisticControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
    // This runs after super returns, because getAnnotationSlot reads the controller's resource
    // name. The cast inside it throws ClassCastException if the name does not end with the
    // creating element.
    annotationSlot = getAnnotationSlot();
  }

  public int getSlot() {
    return annotationSlot;
  }

  public String getKey() {
    // The key is looked up in the session by slot on every call rather than cached.
    return getName().getSession().getAnnotationKey(annotationSlot).toString();
  }

  public String getDescription() {
    return getName().getSession().getAnnotationDescription(annotationSlot).toString();
  }

  protected ResourceName getSelectedCalledNameTotal() {
    // The filter matches by annotation key, so it selects threads whose value for this slot's key
    // is among the selected annotations.
    FilterByThreadAnnotation filterElement = new FilterByThreadAnnotation(getKey(),
        getSelectedThreadAnnotations());
    return getBaseName().addElement(filterElement);
  }

  protected ResourceName getSelectedCallingNameTotal() {
    // A thread filter alone sets no called roots, so top-of-stack roots are appended before
    // switching direction; without them the calling view would have no starting frames.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots())
        .addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // This reads the slot again from the resource name instead of using the cached field; both
    // come from the same last element.
    int slot = getAnnotationSlot();
    return getBaseName().addElement(new CreateCalledThreadAnnotationStatisticProvider(slot))
        .addElement(new CreateTypedTableModel());
  }

  /**
   * The slot comes from the last element of this controller's resource name, which must be the
   * creating element for the cast to succeed.
   */
  private int getAnnotationSlot() {
    CreateCalledThreadAnnotationStatisticController createController = (CreateCalledThreadAnnotationStatisticController) getResourceName()
        .getLastElement();
    return createController.getAnnotationSlot();
  }

}
