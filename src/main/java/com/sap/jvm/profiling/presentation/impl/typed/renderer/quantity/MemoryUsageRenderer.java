/*
 * Renders memory usage as a byte quantity on top of the shared quantity renderer. The constructor
 * passes the base class the default byte unit names, factors and scales, the "nrOfBytes" tag, and
 * a format converted from the theme spec. The scale maximum comes from the entry context's maximum
 * memory usage. Tooltips show used bytes, and the two-percentage variant adds committed bytes. The
 * diff tooltip stacks several lines: the used-memory difference, the percentage of the other view,
 * and the other view's used bytes. A committed-memory difference follows only when both sides
 * report committed bytes.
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

/**
 * A QuantityBasedRenderer implementation that implements all abstract methods for the MemoryUsageInfo provider entry.
 */
public class MemoryUsageRenderer extends QuantityBasedRenderer {

  public MemoryUsageRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // The byte format from the theme spec is passed through convertByteFormat before it reaches
    // the base class.
    super(viewer, theme, BaseQuantity.ByteUnits.defaultByteUnitNames, BaseQuantity.ByteUnits.defaultByteFactors,
          BaseQuantity.ByteUnits.defaultByteScales, "nrOfBytes",
          BaseQuantity.ByteUnits.convertByteFormat(theme.getSpec().getNrOfBytesFormat()));
  }


  @Override
  protected long getMaxFromContext(EntryContext columnContext, ColumnContext rendererContext) {
    // Without an entry context the maximum falls back to 0.
    if (columnContext == null) {
      return 0;
    }
    return columnContext.getMaxMemoryUsage();
  }

  @Override
  protected String getToolTip(BaseQuantity item, double p1, EntryContext columnContext, ColumnContext rendererContext) {
    return I18n.___3("{0} used ({1})",
                     getQuantityShortAndExact(item.getQuantity(), columnContext, rendererContext),
                     getPercentageString(p1));
  }
  
  @Override
  protected String getToolTip(BaseQuantity item, double p1, double p2, EntryContext columnContext, ColumnContext rendererContext) {
    // Placeholder {0} is the used quantity shown with p2, and {2} is the displayed quantity shown
    // with p1 on the committed line.
    return I18n.___3("{0} used ({1})\n{2} committed ({3})",
                      getQuantityShortAndExact(item.getQuantity(), columnContext, rendererContext),
                      getPercentageString(p2),
                      getQuantityShortAndExact(item.getDisplayedQuantity(), columnContext, rendererContext),
                      getPercentageString(p1));
  }
  
  @Override
  protected String getDiffToolTip(Difference item, long diff, long baseValue, double percentage, EntryContext columnContext,
                                  ColumnContext rendererContext) {
    // The cast throws ClassCastException if the difference is not a MemoryUsageDiff.
    MemoryUsageDiff realDiff = (MemoryUsageDiff) item;
    
    StringBuilder result = new StringBuilder();
    // The difference is formatted by getQuantityText against the diff's maximum bytes.
    result.append(I18n.__("Nr of bytes", "{0} difference in used memoy", 
                          getQuantityText(realDiff.getUsedBytes(), realDiff.getMaximumBytes())));
    result.append("\n");
    result.append(I18n.__("Percentage", "{0} of the other view's bytes", getPercentageString(percentage)));
    result.append("\n");
    result.append(I18n.___3("{0} used in the other view", getQuantityShortAndExact(realDiff.getOldValue().getUsedBytes(),
                                                                                 columnContext, rendererContext)));
        
    // A committed byte count of -1 on either side means no committed value, and the committed line
    // is left out.
    boolean haveCommittedDiff = realDiff.getOldValue().getCommittedBytes() != -1 && realDiff.getNewValue().getCommittedBytes() != -1;
    if (haveCommittedDiff) {
      // Two newlines leave a blank line between the used-memory block and the committed
      // difference.
      result.append("\n");
      result.append("\n");
      result.append(I18n.__("Nr of bytes", "{0} difference in committed memoy", getQuantityText(realDiff.getCommittedBytes(),
                                                                                   realDiff.getMaximumBytes())));
    }
    
    return result.toString();
  }

  @Override
  protected double getP2(BaseQuantity item) {
    // Multiplying by a double forces floating-point division, e.g. displayed 512 and total 1024
    // give 0.5. A total of 0 gives Infinity, or NaN if the displayed value is also 0.
    return (double) 1 * item.getDisplayedQuantity() / item.getTotalQuantity();
  }
  
  
}
