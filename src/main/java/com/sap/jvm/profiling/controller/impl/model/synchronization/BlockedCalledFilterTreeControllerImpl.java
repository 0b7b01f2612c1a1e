/*
 * Builds the resource names a blocked-called filter tree view needs, working from paths to the
 * selected filter entities rather than from the entities themselves. Called-side names append a
 * self or total shift element over those paths to the base name. Calling-side names add
 * SwitchToCalling on top, and the tree model name comes from the filters of the resource name's
 * last element.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntitySelfPath;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;

import java.io.IOException;

/**
 * View which shows a tree of method filters.
 *
 */
public final class BlockedCalledFilterTreeControllerImpl 
    extends AbstractCalledController<BlockedCalledFilterTreeController, TypedTreeModel> 
    implements BlockedCalledFilterTreeController {
  public BlockedCalledFilterTreeControllerImpl(final ResourceName baseName,
      final ProgressReporter reporter) throws IOException {
    super(baseName, reporter, true);
  }

  /**
   * The self and total variants differ only in the shift element they append; both take the same
   * selected entity paths.
   */
  @Override
  protected ResourceName getSelectedCalledNameSelf() {
    return getBaseName().addElement(new ShiftByCalledFilterEntitySelfPath(getSelectedFilterEntityPaths()));
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName().addElement(new ShiftByCalledFilterEntityTotalPath(getSelectedFilterEntityPaths()));
  }

  /**
   * Built on the called-side names, so any change to how the selection is addressed carries over
   * to the calling side.
   */
  @Override
  protected ResourceName getSelectedCallingNameSelf() {
    return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }
  
  @Override
  protected ResourceName getModelName() {
    // Precondition: this controller's resource name must end with a
    // CreateBlockedCalledFilterTreeController, or the cast fails with ClassCastException; its
    // filters feed the tree provider, which is appended before CreateTypedTreeModel.
    final CreateBlockedCalledFilterTreeController element =
        (CreateBlockedCalledFilterTreeController)getResourceName().getLastElement();
    return getBaseName().addElement(new CreateBlockedCalledFilterTreeProvider(element.getFilters())).
        addElement(new CreateTypedTreeModel());
  }
}
