/*
 * Sets up the opened-sockets count for display. Its SPEC is an anonymous spec subclass whose
 * getMaxFromContext asks the entry context for the opened-sockets maximum, and PROTOTYPE and
 * create provide shared and new instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfOpenedSockets extends BaseQuantity<NrOfOpenedSockets> {

  /**
   * The tooltips place the count at {0}; the diff text also uses {1} and {2}.
   */
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag(
      "nrOfOpenedSockets"), new SingleToolTip(I18n.___2("{0} opened sockets")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's opened sockets")),
      new ViewToolTip(I18n.___2("{0} of the view's opened sockets")), new ParentToolTip(I18n.___2("{0} of the root's opened sockets")), new DiffToolTip(I18n.__(
          "{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's opened sockets\n{2} opened sockets in the other view")), new AxisToolTip(
          "{0} opened sockets")){
    
    @Override
    public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
      if (context != null){
        return context.getMaxOpenedSockets();
      }
      // Without an entry context the maximum falls back to 0.
      return 0;
    }
    
  };


  public static final NrOfOpenedSockets PROTOTYPE = new NrOfOpenedSockets();

  @Override
  protected NrOfOpenedSockets create() {
    return new NrOfOpenedSockets();
  }
}
