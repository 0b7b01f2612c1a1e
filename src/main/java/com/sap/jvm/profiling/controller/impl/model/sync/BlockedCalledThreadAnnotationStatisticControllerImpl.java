/*
 * Builds resource names for a table of blocked-call statistics grouped by one thread annotation,
 * and for views filtered to the annotation values selected there. The slot comes from the creating
 * element at the end of the resource name, and the session maps it to the key and the description.
 * The calling name adds top-of-stack roots and then a switch to the calling direction after the
 * filter.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.sync.Elements.CreateBlockedCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

public final class BlockedCalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockedCalledThreadAnnotationStatisticController, TypedTableModel>
implements BlockedCalledThreadAnnotationStatisticController { 

  private int annotationSlot;

  public BlockedCalledThreadAnnotationStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName,progressReporter,true);
    this.annotationSlot = getAnnotationSlot();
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
  
  protected ResourceName getSelectedCalledNameTotal() {
    // Filters by the annotation key looked up in the session for this slot, together with the
    // selected values. The key used here therefore always matches the annotation this table shows.
    final ThreadElements.FilterByBlockedThreadAnnotation filterElement = new ThreadElements.FilterByBlockedThreadAnnotation(getKey(),getModel().getSelectedThreadAnnotations());
    return getBaseName().addElement(filterElement);
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  protected ResourceName getModelName() {
    // Reads the slot from the resource name again rather than from the field, so this result does
    // not depend on the field having been set yet.
    final int annotationSlot = getAnnotationSlot();
    return getBaseName().addElement(new CreateBlockedCalledThreadAnnotationStatisticProvider(annotationSlot)).addElement(new CreateTypedTableModel());
  }

  // the slot is carried by the element that created this controller
  private int getAnnotationSlot() {
    // The cast requires that the last element of this controller's resource name is the creating
    // element; any other element type fails with a ClassCastException.
    final Elements.CreateBlockedCalledThreadAnnotationStatisticController createController = (Elements.CreateBlockedCalledThreadAnnotationStatisticController)getResourceName().getLastElement();
    return createController.getAnnotationSlot();
  }

}
