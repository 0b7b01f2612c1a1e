/*
 * Describes thread yield counts as a rendered quantity: a renderer spec holds its tag and tooltip
 * texts, and a prototype plus create() give the generic base fresh instances typed as NrOfYields.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Quantity rendering the number of thread yields.
 */
public class NrOfYields
  extends BaseQuantity<NrOfYields>
{
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec
  (
      new Tag("nrOfThreads"),
      new SingleToolTip(I18n.___2("{0} yields")),
      new SnapshotToolTip(I18n.___2("{0} of the snapshot's yields")),
      new ViewToolTip(I18n.___2("{0} of the view's yields")),
      new ParentToolTip(I18n.___2("{0} of the root's yields")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
                              "{0}\n{1} of the other view's yields\n{2} yields in the other view")),
      new AxisToolTip("{0} yields")
  );

  public static final NrOfYields PROTOTYPE = new NrOfYields();

  /**
   * Builds a new object on every call rather than handing out PROTOTYPE.
   */
  @Override
  protected NrOfYields create()
  {
    return new NrOfYields();
  }
}
