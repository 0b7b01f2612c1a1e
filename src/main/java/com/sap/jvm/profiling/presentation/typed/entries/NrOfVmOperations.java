/*
 * Defines the VM operation count as a typed quantity entry, with its tag and tooltip texts in
 * SPEC, a shared PROTOTYPE and a create() factory for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfVmOperations extends BaseQuantity<NrOfVmOperations> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfVmOperations"), new SingleToolTip(I18n
      .___2("{0} VM operations")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's VM operations")), new ViewToolTip(
      I18n.___2("{0} of the view's VM operations")), new ParentToolTip(I18n.___2("{0} of the root's VM operations")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's VM operations\n{2} VM operations in the other view")),
      new AxisToolTip("{0} VM operations"));

  /**
   * Static fields initialize in textual order, so SPEC already exists when this instance is
   * constructed.
   */
  public static final NrOfVmOperations PROTOTYPE = new NrOfVmOperations();

  @Override
  protected NrOfVmOperations create() {
    return new NrOfVmOperations();
  }
}
