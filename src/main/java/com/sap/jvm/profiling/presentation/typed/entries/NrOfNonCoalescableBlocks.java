/*
 * Sets up the display of a count of non-coalescable blocks: SPEC joins a tag to tooltip texts for
 * each display case, PROTOTYPE is one shared instance, and create returns new objects of this type
 * for BaseQuantity.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfNonCoalescableBlocks extends BaseQuantity<NrOfNonCoalescableBlocks> {

  /**
   * Each text puts the formatted value at {0}; no Units entry is passed, unlike the per-second
   * quantities.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfPageFaults"), new SingleToolTip(I18n.___2("{0} non-coalescable blocks")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's non-coalescable blocks")),
      new ViewToolTip(I18n.___2("{0} of the view's non-coalescable blocks")), new ParentToolTip(I18n.___2("{0} of the root's non-coalescable blocks")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's non-coalescable blocks\n{2} non-coalescable blocks in the other view")), new AxisToolTip(
          "{0} non-coalescable blocks"));


  public static final NrOfNonCoalescableBlocks PROTOTYPE = new NrOfNonCoalescableBlocks();

  @Override
  protected NrOfNonCoalescableBlocks create() {
    return new NrOfNonCoalescableBlocks();
  }
}
