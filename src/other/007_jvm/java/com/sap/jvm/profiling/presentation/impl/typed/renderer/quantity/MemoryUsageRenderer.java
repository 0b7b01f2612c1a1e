/*
 * Renders memory usage as byte quantities. The bar scale comes from the entry context's maximum
 * memory usage, and the tool tips report used and committed amounts with percentages. The
 * difference tool tip requires a MemoryUsageDiff and adds a committed section only when both sides
 * carry committed sizes.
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
 * Renderer for memory usage values.
 */
public final class MemoryUsageRenderer extends ByteBasedRenderer {
  /**
   * Create a new instance of {@link MemoryUsageRenderer}.
   * @param viewer  the viewer this is created for
   * @param theme   the theme this is created for
   */
  public MemoryUsageRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme, "nrOfBytes");
  }
  
  @Override
  protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
    // A missing context gives a maximum of 0.
    return context == null ? 0 : context.getMaxMemoryUsage();
  }
  
  @Override
  protected String getToolTip(BaseQuantity quantity, double usedPercentage, EntryContext context, ColumnContext columnContext) {
    // Without a committed share, only the used quantity and its percentage are shown.
    return I18n.___3("{0} used ({1})", 
                     getQuantityShortAndExact(quantity.getQuantity(), context, columnContext), 
                     getPercentageString(usedPercentage));
  }
  
  @Override
  protected String getToolTip(
    BaseQuantity quantity, double usedPercentage, double committedPercentage, EntryContext context, ColumnContext columnContext) {
    return I18n.___3("{0} used ({1})\n{2} committed ({3})",
                     getQuantityShortAndExact(quantity.getQuantity(), context, columnContext), 
                     getPercentageString(committedPercentage),
                     getQuantityShortAndExact(quantity.getDisplayedQuantity(), context, columnContext), 
                     getPercentageString(usedPercentage));
  }
  
  @Override
  protected String getDiffToolTip(Difference diffEntry, long diff, long base, double percentage,
                                  EntryContext context, ColumnContext columnContext) {
    // Any other Difference type makes this cast throw ClassCastException.
    MemoryUsageDiff realDiff = (MemoryUsageDiff) diffEntry;
    
    StringBuilder result = new StringBuilder();
    
    // The used-memory difference is formatted together with the diff's own maximum byte count, not
    // with the context.
    result.append(I18n.__("Nr of bytes", 
                          "{0} difference in used memoy", 
                          getQuantityText(realDiff.getUsedBytes(), realDiff.getMaximumBytes())));
    result.append("\n");
    result.append(I18n.__("Percentage", "{0} of the other view's bytes", getPercentageString(percentage)));
    result.append("\n");
    result.append(I18n.___3("{0} used in the other view", 
                  getQuantityShortAndExact(realDiff.getOldValue().getUsedBytes(), context, columnContext)));
    
    // A committed size of -1 on either side means it is absent, and then the blank line and the
    // committed difference are left out.
    boolean haveCommittedDiff = realDiff.getOldValue().getCommittedBytes() != -1 && realDiff.getNewValue().getCommittedBytes() != -1;      
     
    if (haveCommittedDiff) {
      result.append("\n\n");
      result.append(I18n.__("Nr of bytes", "{0} difference in committed memoy", 
                            getQuantityText(realDiff.getCommittedBytes(), realDiff.getMaximumBytes())));
    }
    
    return result.toString();
  }
  
  @Override
  protected double getP2(BaseQuantity quantity) {
    // Multiplying by 1.0 forces floating-point division, so 300 displayed of 1200 total gives
    // 0.25. A total of 0 yields NaN or infinity rather than an exception.
    return 1.0 * quantity.getDisplayedQuantity() / (double) quantity.getTotalQuantity();
  }
}
