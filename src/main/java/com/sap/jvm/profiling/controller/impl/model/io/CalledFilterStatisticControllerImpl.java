/*
 * Called-side controller for the filter statistic table. Its selection names add a root element
 * built from the model's selected filter entities, with one element type for self and one for
 * total. The calling names append SwitchToCalling to those. The model name reuses the filters
 * stored in the element that ends this controller's own resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.io.Elements.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;

import java.io.IOException;

public final class CalledFilterStatisticControllerImpl extends
    AbstractCalledController<CalledFilterStatisticController, TypedTableModel> implements CalledFilterStatisticController {

  /**
   * Constructor for factory usages only.
   * 
   * @param name
   *          the name of the resource to control
   * @param reporter
   *          the progress reporter
   * @throws IOException
   *           signals I/O problems
   */
  public CalledFilterStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // Passes true for isCalled, as the file statistic controllers do.
    super(name, reporter, true);
  }

  @Override
  protected ResourceName getSelectedCalledNameSelf() {
    // Self selection uses the bottom-self combiner element; the total variant below differs only
    // in the element type.
    return this.getBaseName().addElement(
        new UseCalledFilterCombinerBottomSelfAsRoots(this.getModel().getSelectedFilterEntities()));
  }

  @Override
  protected ResourceName getSelectedCalledNameTotal() {
    return this.getBaseName().addElement(
        new UseCalledFilterCombinerBottomTotalAsRoots(this.getModel().getSelectedFilterEntities()));
  }

  @Override
  protected ResourceName getSelectedCallingNameSelf() {
    // Unlike the file statistic controllers, no UseTopOfStackAsCalledRoots step comes before the
    // switch to calling.
    return this.getSelectedCalledNameSelf().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getSelectedCallingNameTotal() {
    return this.getSelectedCalledNameTotal().addElement(new SwitchToCalling());
  }

  @Override
  protected ResourceName getModelName() {
    // Precondition: this controller's resource name must end with a
    // CreateCalledFilterStatisticController element, or the cast throws ClassCastException. The
    // filters read from that element configure the provider.
    final CreateCalledFilterStatisticController element = (CreateCalledFilterStatisticController) getResourceName()
        .getLastElement();
    return this.getBaseName().addElement(new CreateCalledFilterStatisticProvider(element.getFilters()))
        .addElement(new CreateTypedTableModel());
  }
}
