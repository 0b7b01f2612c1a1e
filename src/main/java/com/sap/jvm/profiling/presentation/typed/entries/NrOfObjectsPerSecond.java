/*
 * Describes an object rate for display: SPEC adds a "/s" unit to the tag and tooltips, PROTOTYPE
 * is a shared instance, and create builds new ones for BaseQuantity.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfObjectsPerSecond extends BaseQuantity<NrOfObjectsPerSecond> {

  /**
   * The unit string goes through I18n.__ with a hint naming it as a number of objects per second,
   * so translators see what "/s" stands for.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfObjectsPerSecond"), new Units(I18n.__("Unit|number of objects per second", "/s")),
      new SingleToolTip(I18n.___2("{1} objects per second")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's objects per second")),
      new ViewToolTip(I18n.___2("{0} of the view's objects per second")), new ParentToolTip(I18n.___2("{0} of the root's objects per second")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's objects per second\n{2} in the other view")), new AxisToolTip(
          "{0} objects per second"));


  public static final NrOfObjectsPerSecond PROTOTYPE = new NrOfObjectsPerSecond();

  @Override
  protected NrOfObjectsPerSecond create() {
    return new NrOfObjectsPerSecond();
  }
}
