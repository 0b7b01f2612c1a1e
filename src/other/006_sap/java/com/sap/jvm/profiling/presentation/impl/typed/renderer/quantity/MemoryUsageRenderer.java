/*
 * Renders memory-usage entries as byte quantities, using the default byte unit names, factors and
 * scales, the tag "nrOfBytes" and a default format taken from the theme's byte-format setting. It
 * overrides the scale maximum and the tool-tip text. Plain entries show used bytes, and entries
 * with two percentages add a committed line. Differences show the used-byte change, a percentage,
 * the other view's used bytes and, when both sides have it, the committed change. getP2 supplies
 * the displayed-to-total ratio as a fraction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageDiff;
import com.sap.jvm.profiling.viewer.ModelViewer;

public class MemoryUsageRenderer extends QuantityBasedRenderer {

  public MemoryUsageRenderer(ModelViewer viewer, RendererThemeImpl theme){
    super(viewer, theme,
        BaseQuantity.ByteUnits.defaultByteUnitNames,
        BaseQuantity.ByteUnits.defaultByteFactors,
        BaseQuantity.ByteUnits.defaultByteScales,
        "nrOfBytes", BaseQuantity.ByteUnits.convertByteFormat(theme.getSpec().getNrOfBytesFormat()));
  }

  @Override
  protected long getMaxFromContext(EntryContext entryContext, ColumnContext columnContext){
    // Without an entry context the maximum is 0; otherwise the entry's maximum memory usage sets
    // the scale.
    if(entryContext == null){
      return 0;
    }else{
      return entryContext.getMaxMemoryUsage();
    }
  }

  @Override
  protected String getToolTip(BaseQuantity quantity, double percentage, EntryContext entryContext, ColumnContext columnContext){
    return I18n.___2(
        "{0} used ({1})",
        new Object[]{
            getQuantityShortAndExact(quantity.getQuantity(), entryContext, columnContext),
            getPercentageString(percentage)
        }
    );
  }

  @Override
  protected String getToolTip(BaseQuantity quantity, double committedPercentage, double usedPercentage, EntryContext entryContext, ColumnContext columnContext){
    return I18n.___2(
        "{0} used ({1})\n{2} committed ({3})",
        new Object[]{
            getQuantityShortAndExact(quantity.getQuantity(), entryContext, columnContext),
            getPercentageString(usedPercentage),
            getQuantityShortAndExact(quantity.getDisplayedQuantity(), entryContext, columnContext),
            getPercentageString(committedPercentage)
        }
    );
  }

  @Override
  protected String getDiffToolTip(Difference diffEntry, long diff, long base, double percentage, EntryContext entryContext, ColumnContext columnContext){
    // The cast throws ClassCastException for any other Difference type, so this renderer must only
    // receive MemoryUsageDiff entries.
    MemoryUsageDiff realDiff = (MemoryUsageDiff)diffEntry;
    StringBuilder result = new StringBuilder();
    result.append(I18n.__("Nr of bytes",
        "{0} difference in used memoy",
        new Object[]{ getQuantityText(realDiff.getUsedBytes(), realDiff.getMaximumBytes()) }));
    result.append("\n");
    result.append(I18n.__("Percentage",
        "{0} of the other view's bytes",
        new Object[]{ getPercentageString(percentage) }));
    result.append("\n");
    result.append(I18n.___2("{0} used in the other view", new Object[]{ getQuantityShortAndExact(realDiff.getOldValue().getUsedBytes(), entryContext, columnContext) }));
    // A committed count of -1 on either the old or the new value suppresses the committed section.
    boolean haveCommittedDiff = realDiff.getOldValue().getCommittedBytes() != -1 && realDiff.getNewValue().getCommittedBytes() != -1;
    if(haveCommittedDiff){
      result.append("\n\n");
      result.append(I18n.__("Nr of bytes",
          "{0} difference in committed memoy",
          new Object[]{ getQuantityText(realDiff.getCommittedBytes(), realDiff.getMaximumBytes()) }));
    }
    return result.toString();
  }

  @Override
  protected double getP2(BaseQuantity quantity) {
    // Multiplying by 1d forces floating-point division: 300 displayed of 1200 total gives 0.25
    // rather than 0, while a total of 0 yields Infinity or NaN.
    return 1d * quantity.getDisplayedQuantity() / quantity.getTotalQuantity();
  }
}
