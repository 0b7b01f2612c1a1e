/*
 * Describes yielding steal operation counts as a rendered quantity, pairing a renderer spec of tag
 * and tooltip texts with a prototype, a create() factory for new instances and NrOfStealOperations
 * as its base type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Quantity rendering the number of yielding steal operations.
 *
 */
public class NrOfYieldingStealOperations extends BaseQuantity<NrOfYieldingStealOperations>
{
  /**
   * In the diff tooltip the first text only explains the placeholders of the second, where {0} is
   * the difference, {1} the percentage and {2} the other view's value.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec
  (
    new Tag("nrOfPageFaults"),
    new SingleToolTip(I18n.___2("{0} yielding steal operations")),
    new SnapshotToolTip(I18n.___2("{0} of the snapshot's yielding steal operations")),
    new ViewToolTip(I18n.___2("{0} of the view's yielding steal operations")),
    new ParentToolTip(I18n.___2("{0} of the root's yielding steal operations")),
    new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
    "{0}\n{1} of the other view's yielding steal operations\n{2} yielding steal operations in the other view")),
    new AxisToolTip("{0} yielding steal operations")
  );
  public static final NrOfYieldingStealOperations PROTOTYPE = new NrOfYieldingStealOperations();
  /**
   * Records NrOfStealOperations as this quantity's base type; nothing in this class reads it.
   */
  public static final Class<?> BASE_TYPE = NrOfStealOperations.class;

  @Override
  protected NrOfYieldingStealOperations create()
  {
    return new NrOfYieldingStealOperations();
  }
}
