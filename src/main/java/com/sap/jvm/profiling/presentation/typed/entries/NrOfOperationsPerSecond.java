/*
 * Describes an operation rate for display: SPEC pairs the tag with a "/s" unit and with tooltips
 * that speak of an operation rate, PROTOTYPE is one shared instance, and create returns new ones.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfOperationsPerSecond extends BaseQuantity<NrOfOperationsPerSecond> {

  /**
   * The unit hint passed to I18n.__ tells translators that the "/s" counts operations, while the
   * share and diff tooltips refer to the rate itself.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfOperationsPerSecond"), new Units(I18n.__("Unit|number of operations per second", "/s")),
      new SingleToolTip(I18n.___2("{1} operations per second")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's operation rate")),
      new ViewToolTip(I18n.___2("{0} of the view's operation rate")), new ParentToolTip(I18n.___2("{0} of the root's operation rate")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's operation rate\n{2} in the other view")),new AxisToolTip(
          "{0} operations per second"));


  public static final NrOfOperationsPerSecond PROTOTYPE = new NrOfOperationsPerSecond();

  @Override
  protected NrOfOperationsPerSecond create() {
    return new NrOfOperationsPerSecond();
  }
}
