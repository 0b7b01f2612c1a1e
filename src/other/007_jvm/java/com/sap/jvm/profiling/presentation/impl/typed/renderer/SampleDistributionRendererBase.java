/*
 * Shared base for renderers of sample time distributions. When several rows are merged, either as
 * combined items or as "other children", their distributions are summed into one
 * TimeDistributionEntryBase. That entry is passed to the subclass's single-entry getRenderer or
 * getToolTip, so subclasses only ever handle one entry. It also provides a two-decimal percent
 * format and a static formatter for nanosecond durations.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public abstract class SampleDistributionRendererBase extends EntryRendererBase {

  private static final int HOUR = 60 * 60 * 1000;
  private static final int MINUTE = 60 * 1000;
  private static final int SECONDS = 1000;
  private static final int NANOS_PER_MILLI = 1000 * 1000;

  protected final NumberFormat percentageFormat;

  public SampleDistributionRendererBase(RendererThemeImpl theme) {
    // Percentages always show exactly two fraction digits, so 0.1234 becomes 12.34% in an English
    // locale.
    percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
  }

  protected final TimeDistributionEntryBase getCombinedDistribution(ProviderEntry[] entries) {
    TimeDist sum = TimeDistributionEntryBase.getSum(entries);
    return new TimeDistributionEntryBase(sum);
  }

  @Override
  public final RendererNode getRendererForOtherChildren(
    ProviderEntry[] entries,
    EntryContext context,
    ColumnContext columnContext)
  {
      return getRenderer(getCombinedDistribution(entries), context, columnContext);
    }

  @Override
  public final RendererNode getRendererForCombinedItems(
    ProviderEntry[] entries,
    EntryContext context,
    ColumnContext columnContext)
  {
    return getRenderer(getCombinedDistribution(entries), context, columnContext);
  }

  /**
   * Get duration text from the duration given in nanoseconds.
   * 
   * @param time the duration in nanoseconds.
   * 
   * @return the duration text in adapted format.
   */
  public static final String getTimeText(long time) {
    // Integer division drops the sub-millisecond part, then the remainder is peeled into hours,
    // minutes, seconds and milliseconds. For 3,723,004,000,000 ns this gives 3,723,004 ms, that is
    // 1 h, 2 m, 3 s and 4 ms, shown as 1h 02m 03.004s.
    long durationMillis = time / NANOS_PER_MILLI;
    long hours = durationMillis / HOUR;
    durationMillis -= hours * HOUR;
    long minutes = durationMillis / MINUTE;
    durationMillis -= minutes * MINUTE;
    long seconds = durationMillis / SECONDS;
    durationMillis -= seconds * SECONDS;

    String result = null;
    // The largest nonzero unit picks the pattern. Below a minute only seconds and milliseconds
    // appear, so 1,500,000,000 ns gives 1.500s.
    if (hours > 0) {
      result = I18n.__("DurationFormat|hr_min_sec_ms", "{0,number}h {1,number,00}m {2,number,00}.{3,number,000}s",
                                  hours, minutes, seconds, durationMillis);
    }
    else if (minutes > 0) {
      result = I18n.__("DurationFormat|min_sec_ms", "{0,number}m {1,number,00}.{2,number,000}s",
                                  minutes, seconds, durationMillis);
    }
    else {
      result = I18n.__("DurationFormat|sec_ms", "{0,number}.{1,number,000}s", seconds, durationMillis);
    }
    return result;
  }

  @Override
  public final String getToolTipForOtherChildren(
    ProviderEntry[] entries,
    EntryContext context,
    ColumnContext columnContext)
  {
    return getToolTip(getCombinedDistribution(entries), context, columnContext);
  }

  @Override
  public final String getToolTipForCombinedItems(
    ProviderEntry[] entries,
    EntryContext context,
    ColumnContext columnContext)
  {
    // Combined items get the same tooltip as other children, which is the one for the summed
    // distribution.
    return getToolTipForOtherChildren(entries, context, columnContext);
  }
}
