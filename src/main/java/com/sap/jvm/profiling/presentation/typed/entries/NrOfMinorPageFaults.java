/*
 * Labels a count of minor page faults for display through SPEC, with one tooltip text each for a
 * single value, for shares of the snapshot, view and root, for a diff and for the axis.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfMinorPageFaults extends BaseQuantity<NrOfMinorPageFaults> {

  /**
   * The first argument of I18n.__ states what the placeholders in the second argument mean.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfMinorPageFaults"), new SingleToolTip(I18n.___2("{0} minor page faults")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's minor page faults")),
      new ViewToolTip(I18n.___2("{0} of the view's minor page faults")), new ParentToolTip(I18n.___2("{0} of the root's minor page faults")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's minor page faults\n{2} minor page faults in the other view")), new AxisToolTip(
          "{0} minor page faults"));


  public static final NrOfMinorPageFaults PROTOTYPE = new NrOfMinorPageFaults();
  /**
   * The class for measurements
   */
  public static final Class<?> BASE_TYPE = NrOfPageFaults.class;

  @Override
  protected NrOfMinorPageFaults create() {
    return new NrOfMinorPageFaults();
  }
}
