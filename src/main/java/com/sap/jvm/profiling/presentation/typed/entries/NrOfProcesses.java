/*
 * Defines the process count as a typed quantity entry, with its tag and tooltip texts in SPEC, a
 * shared PROTOTYPE and a create() factory for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfProcesses extends BaseQuantity<NrOfProcesses> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfProcesses"), new SingleToolTip(
      I18n.___2("{0} processes")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's processes")), new ViewToolTip(
      I18n.___2("{0} of the view's processes")), new ParentToolTip(I18n.___2("{0} of the root's processes")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's processes\n{2} processes in the other view")), new AxisToolTip("{0} processes"));

  public static final NrOfProcesses PROTOTYPE = new NrOfProcesses();

  /**
   * Returns a new object on each call instead of PROTOTYPE, so each result is a distinct object
   * from the shared instance.
   */
  @Override
  protected NrOfProcesses create() {
    return new NrOfProcesses();
  }
}
