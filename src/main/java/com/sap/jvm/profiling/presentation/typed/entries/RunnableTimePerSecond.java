/*
 * Describes runnable time per second as a rendered quantity, with a renderer spec holding its tag,
 * duration units and tooltip texts, plus a prototype and a create() factory for new instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class RunnableTimePerSecond
  extends BaseQuantity<RunnableTimePerSecond>
{
  /**
   * Duration units are taken from CpuTimePerSecond.UNITS, so both per-second times are shown with
   * the same unit set.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec
  (
      new Tag("runnableTimePerSecond"),
      new DurationUnits(CpuTimePerSecond.UNITS),
      new SingleToolTip(I18n.___2("{0} runnable time")),
      new SnapshotToolTip(I18n.___2("{0} of the snapshot's runnable time per second")),
      new ViewToolTip(I18n.___2("{0} of the view's runnable time per second")),
      new ParentToolTip(I18n.___2("{0} of the root's runnable time per second")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
                              "{0}\n{1} of the other view's runnable time per second\n{2} runnable time in the other view")),
      new AxisToolTip("{1} runnable time")
  );
  public static final RunnableTimePerSecond PROTOTYPE = new RunnableTimePerSecond();

  @Override
  protected RunnableTimePerSecond create()
  {
    return new RunnableTimePerSecond();
  }
}
