/*
 * Defines the write/read roundtrip count as a rendered quantity. A shared renderer spec supplies
 * its tag, its tooltip texts for single, snapshot, view, root, diff and axis display, and the
 * scale maximum. A prototype and create() let the generic base produce new instances of this exact
 * type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Quantity rendering the number of roundtrips.
 */
public class NrOfWriteReadRoundtrips
  extends BaseQuantity<NrOfWriteReadRoundtrips>
{
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec
  (
      new Tag("nrOfRoundtrips"),
      new SingleToolTip(I18n.___2("{0} write/read roundtrips")),
      new SnapshotToolTip(I18n.___2("{0} of the snapshot's write/read roundtrips")),
      new ViewToolTip(I18n.___2("{0} of the view's write/read roundtrips")),
      new ParentToolTip(I18n.___2("{0} of the root's write/read roundtrips")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
                              "{0}\n{1} of the other view's write/read roundtrips\n{2} write/read roundtrips in the other view")),
      new AxisToolTip("{0} write/read roundtrips")
  )
  {
    // The scale maximum is the entry context's largest roundtrip count; with no context there is
    // nothing to scale against, so 0 is returned.
    @Override
    public long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
      if (context != null) {
        return context.getMaxWriteReadRoundtrips();
      }
      return 0;
    }
  };

  public static final NrOfWriteReadRoundtrips PROTOTYPE = new NrOfWriteReadRoundtrips();

  @Override
  protected NrOfWriteReadRoundtrips create()
  {
    return new NrOfWriteReadRoundtrips();
  }
}
