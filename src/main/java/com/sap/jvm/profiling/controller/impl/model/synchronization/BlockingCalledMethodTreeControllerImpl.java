/*
 * Builds the resource names behind a blocking called-method tree. The selected method paths shift
 * the called view through ShiftByCalledMethodPath. A variant for methods additionally appends
 * ShiftCalledRoots, and the calling name appends SwitchToCalling to the plain total name. The
 * model name is getBaseName() with the method tree provider and CreateTypedTreeModel.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.model.synchronization.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockingCalledMethodTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledMethodPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * Implementation of {@link BlockingCalledMethodTreeController}.
 */
public final class BlockingCalledMethodTreeControllerImpl extends AbstractCalledController<BlockingCalledMethodTreeController, TypedTreeModel>
                                                          implements BlockingCalledMethodTreeController {



  /**
   * Constructs a new {@link BlockingCalledMethodTreeControllerImpl}.
   * 
   * @param resourceName the resource name of the controller
   * @param progressReporter the progress reporter for reporting the progress
   * @throws IOException
   */
  public BlockingCalledMethodTreeControllerImpl(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    // Uses the selected method paths rather than selected methods, so the shift follows the
    // position in the tree and not just the method identity.
    return getBaseName().addElement(new ShiftByCalledMethodPath(getSelectedMethodPaths()));
  }

  @Override
  protected ResourceName getSelectedCalledNameForMethodsTotal() {
    // Extends the total called name with ShiftCalledRoots; the calling name below is built from
    // the total name without this extra element.
    return getSelectedCalledNameTotal().addElement(new ShiftCalledRoots());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // Provider and tree-model elements are appended in this order; the selection plays no part in
    // the model name.
    return getBaseName().addElement(new CreateBlockingCalledMethodTreeProvider())
                        .addElement(new CreateTypedTreeModel());
  }

}
