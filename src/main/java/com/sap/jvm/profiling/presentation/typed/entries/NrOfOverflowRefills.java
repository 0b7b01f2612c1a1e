/*
 * Gives a count of overflow refills its display texts through SPEC, and supplies PROTOTYPE
 * together with a create factory that BaseQuantity calls for new instances of this type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfOverflowRefills extends BaseQuantity<NrOfOverflowRefills> {

  /**
   * The diff tooltip shows the difference, then the percentage of the other view, then the other
   * view's count, one per line.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfPageFaults"), new SingleToolTip(I18n.___2("{0} overflow refills")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's overflow refills")),
      new ViewToolTip(I18n.___2("{0} of the view's overflow refills")), new ParentToolTip(I18n.___2("{0} of the root's overflow refills")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's overflow refills\n{2} overflow refills in the other view")), new AxisToolTip(
          "{0} overflow refills"));


  public static final NrOfOverflowRefills PROTOTYPE = new NrOfOverflowRefills();

  @Override
  protected NrOfOverflowRefills create() {
    return new NrOfOverflowRefills();
  }
}
