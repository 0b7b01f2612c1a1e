/*
 * Defines the steal-operation count as a typed quantity entry. SPEC carries the tag and the
 * tooltip texts for single, snapshot, view, root, diff and axis display, and PROTOTYPE and
 * create() give the generic base a shared instance and new instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Number of steal operations
 */
public class NrOfStealOperations extends BaseQuantity<NrOfStealOperations> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPageFaults"), new SingleToolTip(I18n
      .___2("{0} steal operations")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's steal operations")), new ViewToolTip(
      I18n.___2("{0} of the view's steal operations")), new ParentToolTip(I18n.___2("{0} of the root's steal operations")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's steal operations\n{2} steal operations in the other view")),
      new AxisToolTip("{0} steal operations"));

  public static final NrOfStealOperations PROTOTYPE = new NrOfStealOperations();

  @Override
  protected NrOfStealOperations create() {
    return new NrOfStealOperations();
  }
}
