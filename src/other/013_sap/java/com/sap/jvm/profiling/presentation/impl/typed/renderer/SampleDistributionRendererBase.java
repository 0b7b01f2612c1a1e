/*
 * Base for renderers of sample time distributions. When several entries share one row, either as
 * other children or as combined items, it sums their distributions into a single
 * TimeDistributionEntryBase. It then hands that entry to the subclass's single-entry getRenderer
 * or getToolTip. The four multi-item methods are final, so subclasses supply only single-entry
 * behavior. A static helper formats a nanosecond count as hours, minutes, seconds and milliseconds
 * text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Base class for a renderer displaying the sample distribution.
 */
public abstract class SampleDistributionRendererBase extends EntryRendererBase {
  
  public SampleDistributionRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
  }
  
  /**
   * Sums up the time distributions of the given entries into a single entry.
   */
  protected final TimeDistributionEntryBase getCombinedDistribution(ProviderEntry[] items) {
    // A new summed entry is built on every call, so renderer and tooltip paths each compute their
    // own sum.
    TimeDist period = TimeDistributionEntryBase.getSum(items);
    return new TimeDistributionEntryBase(period);
  }
  
  @Override
  public final RendererNode getRendererForOtherChildren(ProviderEntry[] items, EntryContext entryContext,
          ColumnContext rendererContext) {
    return getRenderer(getCombinedDistribution(items), entryContext, rendererContext);
  }
  
  @Override
  public final RendererNode getRendererForCombinedItems(ProviderEntry[] items, EntryContext entryContext,
          ColumnContext rendererContext) {
    return getRenderer(getCombinedDistribution(items), entryContext, rendererContext);
  }
  
  
  /**
   * Unit sizes in milliseconds; NANOS_PER_MILLI converts the input to milliseconds first.
   */
  private static final int HOUR = 60 * 60 * 1000;
  private static final int MINUTE = 60 * 1000;
  private static final int SECONDS = 1000;
  private static final int NANOS_PER_MILLI = 1000 * 1000;
  
  /**
   * Although the parameter is named fractionalMillis, it is divided by a million, so it is treated
   * as nanoseconds. For example, 3,723,456,000,000 becomes 3,723,456 ms, which splits into 1 h, 2
   * m, 3 s and 456 ms, giving "1h 02m 03.456s" with the default pattern.
   */
  public final static String getTimeText(long fractionalMillis) {
    String result = null;
    // Integer division drops any part below one millisecond.
    long millis = fractionalMillis / NANOS_PER_MILLI;
    long hours = millis / HOUR;
    millis -= hours * HOUR;
    long minutes = millis / MINUTE;
    millis -= minutes * MINUTE;
    long seconds = millis / SECONDS;
    millis -= seconds * SECONDS;
    
    // The largest nonzero unit chooses the pattern, and smaller units are zero-padded. Under one
    // minute only seconds and milliseconds appear, e.g. 2,500 ms gives "2.500s".
    if (hours > 0) {
      result = I18n.__("DurationFormat|hr_min_sec_ms", "{0,number}h {1,number,00}m {2,number,00}.{3,number,000}s",
                       hours, minutes, seconds, millis);
    } else if (minutes > 0) {
      result = I18n.__("DurationFormat|min_sec_ms", "{0,number}m {1,number,00}.{2,number,000}s", minutes, seconds, millis);
    } else {
      result = I18n.__("DurationFormat|sec_ms", "{0,number}.{1,number,000}s", seconds, millis);
    }
    return result;
  }
  
  @Override
  public final String getToolTipForOtherChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext rendererContext) {
    return getToolTip(getCombinedDistribution(items), entryContext, rendererContext);
  }
  
  @Override
  public final String getToolTipForCombinedItems(ProviderEntry[] items, EntryContext entryContext, ColumnContext rendererContext) {
    // Combined items reuse the other-children path, so both tooltips are built from the same
    // summed distribution.
    return getToolTipForOtherChildren(items, entryContext, rendererContext);
  }
  
  
  
}
