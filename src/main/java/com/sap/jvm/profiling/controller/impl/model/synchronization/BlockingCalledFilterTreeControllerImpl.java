/*
 * Builds the resource names behind a blocking view whose called side is chosen by filter entity
 * paths and whose model is a typed tree. Each name starts from getBaseName() and appends snapshot
 * elements. The self and total called names shift by the selected filter entity paths, and each
 * calling name appends SwitchToCalling to the matching called name. The model name adds a tree
 * provider built from the filters held by the last element of this controller's resource name,
 * followed by CreateTypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledFilterTreeController}.
 */
public final class BlockingCalledFilterTreeControllerImpl extends AbstractCalledController<BlockingCalledFilterTreeController, TypedTreeModel>
                                                          implements BlockingCalledFilterTreeController {


  /**
   * Constructs a new {@link BlockingCalledFilterTreeControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter for reporting progress
   * @throws IOException
   */
  public BlockingCalledFilterTreeControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    // The third argument is true in every controller shown here; its meaning is defined by
    // AbstractCalledController.
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameSelf() {
    // The self variant wraps the selected filter entity paths in the self-path shift element,
    // while getSelectedCalledNameTotal wraps the same paths in the total-path element.
    return getBaseName()
          .addElement(new ShiftByCalledFilterEntitySelfPath(getSelectedFilterEntityPaths()));
  }

  // *****************************************************************************************************************
  // Selected Filter Entity Paths
  // *****************************************************************************************************************

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName()
          .addElement(new ShiftByCalledFilterEntityTotalPath(getSelectedFilterEntityPaths()));
  }

  @Override
  protected ResourceName getSelectedCallingNameSelf() {
    // Each calling name is its called name with SwitchToCalling appended, so any change to the
    // called chain carries over to the calling chain.
    return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // This controller's resource name must end in a CreateBlockingCalledFilterTreeController, or
    // the cast throws ClassCastException. Its filters are the only argument the tree provider
    // receives.
    final CreateBlockingCalledFilterTreeController createController  = (CreateBlockingCalledFilterTreeController)getResourceName().getLastElement();

    return getBaseName().addElement(new CreateBlockingCalledFilterTreeProvider(createController.getFilters()))
                        .addElement(new CreateTypedTreeModel());
  }
}
