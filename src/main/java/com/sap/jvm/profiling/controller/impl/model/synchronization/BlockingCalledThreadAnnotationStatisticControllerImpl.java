/*
 * Builds the resource names behind a blocking table of statistics by one thread annotation slot.
 * The slot comes from the CreateBlockingCalledThreadAnnotationStatisticController that ends this
 * controller's resource name, and it is cached in annotationSlot by the constructor. The called
 * name filters by that slot's annotation key and the selected annotations. The calling name then
 * adds top-of-stack roots and SwitchToCalling. The model name passes the slot to the statistic
 * provider.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledThreadAnnotationStatisticController}.
 */
public final class BlockingCalledThreadAnnotationStatisticControllerImpl extends AbstractCalledController<BlockingCalledThreadAnnotationStatisticController, TypedTableModel>
                                                                          implements BlockingCalledThreadAnnotationStatisticController {

  /**
   * Set once in the constructor and used by getSlot, getKey and getDescription to look up the
   * slot's data in the session.
   */
  private int annotationSlot;

  /**
   * Creates a new {@link BlockingCalledThreadAnnotationStatisticControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter
   * 
   * @throws IOException
   */
  public BlockingCalledThreadAnnotationStatisticControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
    // This call must come after super, because it reads the resource name the base constructor was
    // given; a non-matching last element makes the cast throw ClassCastException.
    this.annotationSlot = getAnnotationSlot();
  }

  public int getSlot() {
    return annotationSlot;
  }

  public String getKey() {
    // The key is looked up from the session on every call, not cached. It is the string passed to
    // the annotation filter when the called name is built.
    return getName().getSession().getAnnotationKey(annotationSlot).toString();
  }

  public String getDescription() {
    return getName().getSession().getAnnotationDescription(annotationSlot).toString();
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // The filter pairs the slot's key with the annotation values currently selected.
    final FilterByBlockingThreadAnnotation filterElement = new FilterByBlockingThreadAnnotation(getKey(), getSelectedThreadAnnotations());

    return getBaseName().addElement(filterElement);
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    // UseTopOfStackAsCalledRoots is appended before SwitchToCalling, so the filtered chain gets
    // its roots set before the switch to the calling side.
    return getSelectedCalledNameTotal().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // The slot is read again from the resource name here instead of from the cached field; both
    // come from the same last element.
    final int slot = getAnnotationSlot();
    return getBaseName().addElement(new CreateBlockingCalledThreadAnnotationStatisticProvider(slot))
                        .addElement(new CreateTypedTableModel());
  }

  /**
   * Return the annotation slot.
   * 
   * @return the annotation slot
   */
  private int getAnnotationSlot() {
    // The last element of the resource name must be a
    // CreateBlockingCalledThreadAnnotationStatisticController, or the cast throws
    // ClassCastException.
    final CreateBlockingCalledThreadAnnotationStatisticController createController = (CreateBlockingCalledThreadAnnotationStatisticController)getResourceName().getLastElement();
    return createController.getAnnotationSlot();
  }
}
