/*
 * Defines the thread count as a typed quantity entry, with its tag and tooltip texts in SPEC, a
 * shared PROTOTYPE and a create() factory for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfThreads extends BaseQuantity<NrOfThreads> {
  /**
   * In the diff text, the first line shows the diff value, the second the percentage against the
   * other view and the third the other view's thread count.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfThreads"), new SingleToolTip(I18n
      .___2("{0} threads")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's threads")), new ViewToolTip(
      I18n.___2("{0} of the view's threads")), new ParentToolTip(I18n.___2("{0} of the root's threads")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's threads\n{2} threads in the other view")), new AxisToolTip("{0} threads"));

  public static final NrOfThreads PROTOTYPE = new NrOfThreads();

  @Override
  protected NrOfThreads create() {
    return new NrOfThreads();
  }

}
