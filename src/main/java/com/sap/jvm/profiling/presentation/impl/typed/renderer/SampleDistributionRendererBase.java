/*
 * Base for renderers of sample time distributions. When several entries share one row, either as
 * combined items or as the remaining other children, their distributions are summed into one
 * TimeDistributionEntryBase. That sum is then passed to the subclass's single-entry getRenderer or
 * getToolTip, so both cases look the same. A static helper also turns a nanosecond duration into
 * an hours, minutes, seconds and milliseconds text.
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

public abstract class SampleDistributionRendererBase extends EntryRendererBase {

   /**
    * Unit sizes in milliseconds; the largest, 3,600,000, fits easily in an int, and the
    * multiplications in getTimeText are done in long.
    */
   private static final int HOUR = 1000 * 60 * 60;
   private static final int MINUTE = 1000 * 60;
   private static final int SECONDS = 1000;
   /**
    * Divisor that turns the nanosecond input of getTimeText into whole milliseconds, dropping any
    * sub-millisecond remainder.
    */
   private static final int NANOS_PER_MILLI = 1000 * 1000;

   public SampleDistributionRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
      super(viewer, theme);
   }

   /**
    * Reduces the entry array to one value by summing all distributions via
    * TimeDistributionEntryBase.getSum and wrapping the total, so the ordinary single-entry
    * renderer can draw it.
    */
   protected final TimeDistributionEntryBase getCombinedDistribution(ProviderEntry[] entries) {
      TimeDist sum = TimeDistributionEntryBase.getSum(entries);
      return new TimeDistributionEntryBase(sum);
   }

   @Override
   public final RendererNode getRendererForOtherChildren(ProviderEntry[] entries,
      EntryContext context, ColumnContext columnContext) {
      return getRenderer(getCombinedDistribution(entries), context, columnContext);
   }

   @Override
   public final RendererNode getRendererForCombinedItems(ProviderEntry[] entries,
      EntryContext context, ColumnContext columnContext) {
      // combined and others are shown identically
      return getRenderer(getCombinedDistribution(entries), context, columnContext);
   }

   /**
    * Splits the duration into units by dividing and subtracting each unit in turn, e.g.
    * 3,723,456,000,000 ns gives 3,723,456 ms, then 1 h, 2 m, 3 s and 456 ms, shown as 1h 02m
    * 03.456s. Leading zero units are dropped: below an hour the minutes come first, and below a
    * minute only seconds and milliseconds are shown, e.g. 0.045s.
    */
   public final static String getTimeText(long time) {
      long durationMillis = time / NANOS_PER_MILLI;
      long hours = durationMillis / HOUR; durationMillis -= hours*HOUR;
      long minutes = durationMillis / MINUTE; durationMillis -= minutes*MINUTE;
      long seconds = durationMillis / SECONDS; durationMillis -= seconds*SECONDS;
      String result = null;
      if (hours>0) {
         result = I18n.__("DurationFormat|hr_min_sec_ms", "{0,number}h {1,number,00}m {2,number,00}.{3,number,000}s", hours, minutes, seconds, durationMillis);
      } else if (minutes > 0) {
         result = I18n.__("DurationFormat|min_sec_ms", "{0,number}m {1,number,00}.{2,number,000}s", minutes, seconds, durationMillis);
      } else {
         result = I18n.__("DurationFormat|sec_ms", "{0,number}.{1,number,000}s", seconds, durationMillis);
      }
      return result;
   }

   @Override
   public final String getToolTipForOtherChildren(
      ProviderEntry[] plainItems, EntryContext context,
      ColumnContext columnContext) {
      // Sums the entries first, so the tooltip describes the total distribution rather than any
      // single entry.
      return getToolTip(getCombinedDistribution(plainItems), context, columnContext);
   }

   @Override
   public final String getToolTipForCombinedItems(ProviderEntry[] entries,
      EntryContext context, ColumnContext columnContext) {
      // combined and others are shown identically
      return getToolTipForOtherChildren(entries, context, columnContext);
   }

}
