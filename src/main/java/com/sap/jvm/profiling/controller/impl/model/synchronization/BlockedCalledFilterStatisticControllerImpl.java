/*
 * Builds the resource names a blocked-called filter statistic view needs: names for the selected
 * filter entities on the called and the calling side, and the name of its table model. Called-side
 * names append to the base name an element that makes the selected filter entities the roots, in a
 * self or a total form. Calling-side names append SwitchToCalling to those, and the model name is
 * rebuilt from the filters held by the last element of this controller's own resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.synchronization.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.synchronization.CreateBlockedCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

/**
 * View which shows statistic information of method filters.
 *
 */
public final class BlockedCalledFilterStatisticControllerImpl 
    extends AbstractCalledController<BlockedCalledFilterStatisticController, TypedTableModel> 
    implements BlockedCalledFilterStatisticController {
  public BlockedCalledFilterStatisticControllerImpl(final ResourceName baseName,
      final ProgressReporter reporter) throws IOException {
    super(baseName, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameSelf() {
    return getBaseName().addElement(new UseCalledFilterCombinerBottomSelfAsRoots(getSelectedFilterEntities()));
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName().addElement(new UseCalledFilterCombinerBottomTotalAsRoots(getSelectedFilterEntities()));
  }

  /**
   * Derived from the called-side self name, so both sides share the same roots and differ only in
   * the trailing SwitchToCalling.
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
    // Requires the last element of getResourceName() to be a
    // CreateBlockedCalledFilterStatisticController; any other element makes this cast throw
    // ClassCastException.
    final CreateBlockedCalledFilterStatisticController element = 
        (CreateBlockedCalledFilterStatisticController)getResourceName().getLastElement();
    // The provider built from those filters is appended before CreateTypedTableModel, the same
    // provider-then-model order every model name in these controllers follows.
    return getBaseName().
        addElement(new CreateBlockedCalledFilterStatisticProvider(element.getFilters())).
        addElement(new CreateTypedTableModel());
  }
}
