/*
 * Gives major page faults their display text: SPEC carries the tag and one tooltip text per
 * display situation, PROTOTYPE is a ready instance, and create lets BaseQuantity make new
 * instances typed as this class.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfMajorPageFaults extends BaseQuantity<NrOfMajorPageFaults> {

  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfMajorPageFaults"), new SingleToolTip(I18n.___2("{0} major page faults")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's major page faults")),
      new ViewToolTip(I18n.___2("{0} of the view's major page faults")), new ParentToolTip(I18n.___2("{0} of the root's major page faults")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's major page faults\n{2} major page faults in the other view")), new AxisToolTip(
          "{0} major page faults"));


  public static final NrOfMajorPageFaults PROTOTYPE = new NrOfMajorPageFaults();
  /**
   * The class for measurements
   */
  public static final Class<?> BASE_TYPE = NrOfPageFaults.class;

  @Override
  protected NrOfMajorPageFaults create() {
    return new NrOfMajorPageFaults();
  }
}
