/*
 * Supplies the resource names behind a table of called-filter statistics in an allocation trace,
 * each built by appending elements to the inherited base name. The model name adds a statistic
 * provider and then a typed table model. The selection names come in self and total forms, which
 * differ only in the root-combining element they append. Each calling name is its called
 * counterpart with a switch to the calling direction appended.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.allocationtrace.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class CalledFilterStatisticControllerImpl extends
    AbstractCalledController<CalledFilterStatisticController, TypedTableModel>
    implements CalledFilterStatisticController {

  public CalledFilterStatisticControllerImpl(ResourceName name,
      ProgressReporter progressReporter) throws IOException {
    super(name, progressReporter, true);
  }

  /**
   * The roots come from the filter entities selected when this is called, so the returned name
   * follows the selection at that moment rather than at construction.
   */
  protected ResourceName getSelectedCalledNameSelf() {
    return getBaseName().addElement(
        new UseCalledFilterCombinerBottomSelfAsRoots(getSelectedFilterEntities()));
  }

  protected ResourceName getSelectedCalledNameTotal() {
    return getBaseName().addElement(
        new UseCalledFilterCombinerBottomTotalAsRoots(getSelectedFilterEntities()));
  }

  /**
   * This builds on the called self name rather than on the base name, so the calling view starts
   * from exactly the same combined roots.
   */
  protected ResourceName getSelectedCallingNameSelf() {
    return getSelectedCalledNameSelf().addElement(new SwitchToCalling());
  }

  protected ResourceName getSelectedCallingNameTotal() {
    return getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // This controller's own resource name must end with the element that created it. Any other
    // element type there makes the cast throw ClassCastException. That element's filters are
    // passed into the provider, and the typed table model is appended after the provider element.
    CreateCalledFilterStatisticController element = (CreateCalledFilterStatisticController) getResourceName()
        .getLastElement();
    return getBaseName()
        .addElement(new CreateCalledFilterStatisticProvider(element.getFilters()))
        .addElement(new CreateTypedTableModel());
  }

}
