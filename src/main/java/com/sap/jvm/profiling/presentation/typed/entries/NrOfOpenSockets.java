/*
 * Labels the count of open sockets for display: SPEC holds the tag and the per-case tooltips,
 * PROTOTYPE is the shared instance, and create yields new objects of this type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfOpenSockets extends BaseQuantity<NrOfOpenSockets> {

  /**
   * The diff tooltip spans three lines: the difference, the percentage of the other view, and the
   * other view's count.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfOpenSockets"), new SingleToolTip(I18n.___2("{0} open sockets")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's open sockets")),
      new ViewToolTip(I18n.___2("{0} of the view's open sockets")), new ParentToolTip(I18n.___2("{0} of the root's open sockets")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's open sockets\n{2} open sockets in the other view")), new AxisToolTip("{0} open sockets"));


  public static final NrOfOpenSockets PROTOTYPE = new NrOfOpenSockets();

  @Override
  protected NrOfOpenSockets create() {
    return new NrOfOpenSockets();
  }
}
