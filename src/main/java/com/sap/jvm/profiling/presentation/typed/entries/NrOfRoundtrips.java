/*
 * Defines the roundtrip count as a typed quantity entry. SPEC is an anonymous
 * BaseQuantityRendererSpec subclass holding the tag and tooltip texts and taking its maximum from
 * the entry context, PROTOTYPE is a shared instance, and create() builds new objects for the
 * generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfRoundtrips extends BaseQuantity<NrOfRoundtrips> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfRoundtrips"), new SingleToolTip(
      I18n.___2("{0} roundtrips")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's roundtrips")), new ViewToolTip(
      I18n.___2("{0} of the view's roundtrips")), new ParentToolTip(I18n.___2("{0} of the root's roundtrips")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's roundtrips\n{2} roundtrips in the other view")), new AxisToolTip("{0} roundtrips")) {
    // Takes the maximum from the context's roundtrip figure, not the read/write one, and ignores
    // the column argument. A null context yields 0, so nothing is dereferenced when no context is
    // given.
    public long getMaxFromContext(EntryContext context, ColumnContext column) {
      if (context != null)
        return context.getMaxRoundtrips();
      else
        return 0;
    }
  };

  public static final NrOfRoundtrips PROTOTYPE = new NrOfRoundtrips();

  @Override
  protected NrOfRoundtrips create() {
    return new NrOfRoundtrips();
  }
}
