/*
 * Defines a typed quantity entry that counts garbage collections with promotion failures. SPEC
 * carries its tag and tooltip texts, PROTOTYPE is a shared instance, and create() returns a new
 * object of this type for the generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfPromotionFailures extends BaseQuantity<NrOfPromotionFailures> {

  /**
   * Every text counts GCs that had promotion failures rather than individual failures, so a value
   * of 3 reads as three collections, however many failures each had.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPromotionFailures"), new SingleToolTip(I18n
      .___2("{0} GCs with promotion failures")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's GCs with promotion failures")),
      new ViewToolTip(I18n.___2("{0} of the view's GCs with promotion failures")), new ParentToolTip(
          I18n.___2("{0} of the root's GCs with promotion failures")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's GCs with promotion failures\n{2} GCs with promotion failures in the other view")),
      new AxisToolTip("{0} GCs with promotion failures"));

  public static final NrOfPromotionFailures PROTOTYPE = new NrOfPromotionFailures();

  @Override
  protected NrOfPromotionFailures create() {
    return new NrOfPromotionFailures();
  }
}
