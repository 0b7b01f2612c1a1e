/*
 * Defines the read/write roundtrip count as a typed quantity entry. SPEC is an anonymous subclass
 * of BaseQuantityRendererSpec that adds the tag and tooltip texts and also supplies the maximum
 * from the entry context, PROTOTYPE is a shared instance, and create() returns new objects for the
 * generic base.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfReadWriteRoundtrips extends BaseQuantity<NrOfReadWriteRoundtrips> {
  public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfRoundtrips"), new SingleToolTip(
      I18n.___2("{0} read/write roundtrips")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's read/write roundtrips")), new ViewToolTip(
      I18n.___2("{0} of the view's read/write roundtrips")), new ParentToolTip(I18n.___2("{0} of the root's read/write roundtrips")),
      new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
          "{0}\n{1} of the other view's read/write roundtrips\n{2} read/write roundtrips in the other view")),
      new AxisToolTip("{0} read/write roundtrips")) {
    // Reads the maximum from the context's read/write roundtrip figure and ignores the column.
    // With a null context it returns 0 instead of failing, so a render without context sees a
    // maximum of zero.
    public long getMaxFromContext(EntryContext context, ColumnContext column) {
      if (context != null)
        return context.getMaxReadWriteRoundtrips();
      else
        return 0;
    }
  };

  public static final NrOfReadWriteRoundtrips PROTOTYPE = new NrOfReadWriteRoundtrips();

  @Override
  protected NrOfReadWriteRoundtrips create() {
    return new NrOfReadWriteRoundtrips();
  }
}
