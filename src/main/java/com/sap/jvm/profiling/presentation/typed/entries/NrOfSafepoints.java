/*
 * Defines the safepoint count as a typed quantity entry, with its tag and tooltip texts in SPEC, a
 * shared PROTOTYPE and a create() factory for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfSafepoints extends BaseQuantity<NrOfSafepoints> {
  /**
   * The axis text is passed as a plain literal, while the other texts go through I18n.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfSafepoints"), new SingleToolTip(I18n
      .___2("{0} safepoints")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's safepoints")), new ViewToolTip(
      I18n.___2("{0} of the view's safepoints")), new ParentToolTip(I18n.___2("{0} of the root's safepoints")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's safepoints\n{2} safepoints in the other view")), new AxisToolTip("{0} safepoints"));

  public static final NrOfSafepoints PROTOTYPE = new NrOfSafepoints();

  @Override
  protected NrOfSafepoints create() {
    return new NrOfSafepoints();
  }
}
