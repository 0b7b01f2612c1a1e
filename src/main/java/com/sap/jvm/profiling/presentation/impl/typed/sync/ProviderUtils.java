/*
 * Builds the column specifications for monitor blocking and waiting tables, and maps column ids to
 * the time or count data behind them. Each spec builder creates a TypedColumnSpec and appends
 * columns, each with a header, a tooltip, display-policy flags, an entry type, a data key and one
 * or more visibility sets. The self-and-total builders also tie each column to a Self or Total
 * set. The lookup methods decode an id into a self-or-total choice and a time-or-count choice.
 * They then read a LongValueColumn, or wrap a TimeAndCount value together with the overall total
 * in an ElapsedTime or NrOfBlockedEvents quantity.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCountColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

/**
 * Holds only static methods with no shared state; every result depends only on the arguments
 * passed in.
 */
public final class ProviderUtils {

    public static TypedColumnSpec getBlockedTimeAndCountSpec(ResourceName resource, String timeTooltip,
        String countTooltip) {
        
        // The spec name joins the ids of the visibility sets used below with '|'.
        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount");
        
        // Both columns share the DurationAndCount group, so they can be shown or hidden together;
        // the flag values are passed exactly as given.
        spec.appendColumn(I18n._t(XCOL, "Blocked Time"), timeTooltip, 12358,
            ElapsedTime.class, "blocked_on_monitor_time_nanoseconds",
            new VisibilitySet("BlockedTime", "DurationAndCount", I18n._t(XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(XTOL, "Blocked time")));

        spec.appendColumn(I18n._t(XCOL, "Block Count"), countTooltip, 12550,
            NrOfBlockedEvents.class, "nr_monitor_blocked_events",
            new VisibilitySet("BlockCount", "DurationAndCount", I18n._t(XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(XTOL, "Block count")));
        
        return spec;
    }
    
    public static TypedColumnSpec getBlockedSelfAndTotalSpec(ResourceName resource, String sourceName, boolean selfSorted,
        SumBehavior sumBehavior) {
        
        // A policy starts from 0x3000 and gains bit 4 only when the SumBehavior sums that side.
        // For example, sumSelf true and sumTotal false give 0x3004 for the self columns and 0x3000
        // for the total columns.
        int selfDisplayPolicy = 0x3000 | (sumBehavior.sumSelf() ? 4 : 0);
        int totalDisplayPolicy = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
        
        // The four visibility sets are created once and shared. Each column gets one set from the
        // numbered DurationAndCount group and one from the SelfAndTotal group, which ties it both
        // to its measure and to its side.
        VisibilitySet time = 
            new VisibilitySet("BlockedTime", "1-DurationAndCount", I18n._t(XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(XTOL, "Blocked time"));

        VisibilitySet count = 
            new VisibilitySet("BlockCount", "1-DurationAndCount", I18n._t(XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(XTOL, "Block count"));

        VisibilitySet self =
            new VisibilitySet("Self", "2-SelfAndTotal", I18n._t(XCOL, "Self"), "tables/col_self_nr_of.gif",
                I18n._t(XTOL, "Self"));

        VisibilitySet total =
            new VisibilitySet("Total", "2-SelfAndTotal", I18n._t(XCOL, "Total"), "tables/col_total_nr_of.gif",
                I18n._t(XTOL, "Total"));
        
        // Columns are appended in the order self time, total time, self count, total count.
        // getColumn and getEntry decode ids 0 to 3 in the same sequence: an even id means self,
        // and id / 2 picks time or count.
        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");
        
        // selfSorted moves bit 64 between the two time columns. True puts it on self time and
        // false puts it on total time, so exactly one of the two carries it.
        spec.appendColumn(I18n._t(XCOL, "Self Blocked Time"),
            I18n._t(XTOL, "The total time {0} was directly blocked", sourceName),
            2 | selfDisplayPolicy | (selfSorted ? 64 : 0), ElapsedTime.class,
            "self_blocked_on_monitor_time_nanoseconds", time, self);

        spec.appendColumn(I18n._t(XCOL, "Total Blocked Time"),
            I18n._t(XTOL, "The total time {0} was directly blocked and indirectly blocked in methods called by it",
                sourceName), 2 | totalDisplayPolicy | (selfSorted ? 0 : 64),
            ElapsedTime.class, "total_blocked_on_monitor_time_nanoseconds", time, total);

        // Count columns add 0x8000 and move bit 256 the same way selfSorted moves 64 for the time
        // columns. For example, sumSelf true with selfSorted false gives 2|0x3004|0x8000 = 0xB006
        // for this column.
        spec.appendColumn(I18n._t(XCOL, "Self Block Count"),
            I18n._t(XTOL, "The number of times {0} was directly blocked", sourceName),
            2 | selfDisplayPolicy | (selfSorted ? 256 : 0) | 0x8000,
            NrOfBlockedEvents.class, "self_nr_monitor_blocked_events", count, self);

        spec.appendColumn(I18n._t(XCOL, "Total Block Count"), I18n._t(XTOL,
            "The number of times {0} was directly blocked and indirectly blocked in methods called by it", sourceName),
            2 | totalDisplayPolicy | (selfSorted ? 0 : 256)
                | 0x8000, NrOfBlockedEvents.class, "total_nr_monitor_blocked_events",
            count, total);
        
        return spec;
    }
    
    /**
     * Uses the same data keys, flags and visibility ids as getBlockedTimeAndCountSpec; only the
     * headers say Blocking instead of Blocked.
     */
    public static TypedColumnSpec getBlockingTimeAndCountSpec(ResourceName resource, String timeTooltip,
        String countTooltip) {
        
        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount");
        
        spec.appendColumn(I18n._t(XCOL, "Blocking Time"), timeTooltip, 12358,
            ElapsedTime.class, "blocked_on_monitor_time_nanoseconds",
            new VisibilitySet("BlockedTime", "DurationAndCount", I18n._t(XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(XTOL, "Blocked time")));

        spec.appendColumn(I18n._t(XCOL, "Blocking Count"), countTooltip, 12550,
            NrOfBlockedEvents.class, "nr_monitor_blocked_events",
            new VisibilitySet("BlockCount", "DurationAndCount", I18n._t(XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(XTOL, "Block count")));
        
        return spec;
    }
    
    /**
     * Mirrors getBlockedSelfAndTotalSpec column for column, with the same flags, data keys and
     * visibility sets. Only the headers differ, and the tooltips take targetName as a second
     * placeholder {1}.
     */
    public static TypedColumnSpec getBlockingSelfAndTotalSpec(ResourceName resource, String sourceName, String targetName, boolean selfSorted,
        SumBehavior sumBehavior) {
        
        int selfDisplayPolicy = 0x3000 | (sumBehavior.sumSelf() ? 4 : 0);
        int totalDisplayPolicy = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
        
        VisibilitySet time = 
            new VisibilitySet("BlockedTime", "1-DurationAndCount", I18n._t(XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(XTOL, "Blocked time"));

        VisibilitySet count = 
            new VisibilitySet("BlockCount", "1-DurationAndCount", I18n._t(XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(XTOL, "Block count"));

        VisibilitySet self =
            new VisibilitySet("Self", "2-SelfAndTotal", I18n._t(XCOL, "Self"), "tables/col_self_nr_of.gif",
                I18n._t(XTOL, "Self"));

        VisibilitySet total =
            new VisibilitySet("Total", "2-SelfAndTotal", I18n._t(XCOL, "Total"), "tables/col_total_nr_of.gif",
                I18n._t(XTOL, "Total"));
        
        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");
        
        spec.appendColumn(I18n._t(XCOL, "Self Blocking Time"),
            I18n._t(XTOL, "The total time {0} was directly blocking {1}", sourceName, targetName),
            2 | selfDisplayPolicy | (selfSorted ? 64 : 0), ElapsedTime.class,
            "self_blocked_on_monitor_time_nanoseconds", time, self);

        spec.appendColumn(I18n._t(XCOL, "Total Blocking Time"),
            I18n._t(XTOL, "The total time {0} was directly blocking {1} or indirectly blocking another {1} in methods called by it",
                sourceName, targetName), 2 | totalDisplayPolicy | (selfSorted ? 0 : 64),
            ElapsedTime.class, "total_blocked_on_monitor_time_nanoseconds", time, total);

        spec.appendColumn(I18n._t(XCOL, "Self Blocking Count"),
            I18n._t(XTOL, "The number of times {0} was directly blocking {1}", sourceName, targetName),
            2 | selfDisplayPolicy | (selfSorted ? 256 : 0) | 0x8000,
            NrOfBlockedEvents.class, "self_nr_monitor_blocked_events", count, self);

        spec.appendColumn(I18n._t(XCOL, "Total Blocking Count"), I18n._t(XTOL,
            "The number of times {0} was directly blocking {1} or indirectly blocking {1} in methods called by it", sourceName, targetName),
            2 | totalDisplayPolicy | (selfSorted ? 0 : 256)
                | 0x8000, NrOfBlockedEvents.class, "total_nr_monitor_blocked_events",
            count, total);
        
        return spec;
    }
    
    /**
     * Follows the blocked two-column layout and flag values, but reads the waiting data keys and
     * uses the WaitingTime and WaitCount ids. The count column still uses NrOfBlockedEvents as its
     * entry type.
     */
    public static TypedColumnSpec getWaitingThreadSpec(ResourceName resource, String sourceName) {
        
        TypedColumnSpec spec = new TypedColumnSpec("WaitingTime|WaitCount");
        
        spec.appendColumn(I18n._t(XCOL, "Waiting Time"), 
            I18n._t(XTOL, "The total time {0} was waiting", sourceName), 12358,
            ElapsedTime.class, "waiting_time_nanoseconds",
            new VisibilitySet("WaitingTime", "DurationAndCount", I18n._t(XCOL, "Time"),
                "tables/col_waiting_time.gif", I18n._t(XTOL, "Waiting time")));

        spec.appendColumn(I18n._t(XCOL, "Wait Count"), 
            I18n._t(XTOL, "The number of times {0} was waiting", sourceName), 12550,
            NrOfBlockedEvents.class, "nr_waiting_events",
            new VisibilitySet("WaitCount", "DurationAndCount", I18n._t(XCOL, "Count"),
                "tables/col_waiting_nr_of.gif", I18n._t(XTOL, "Wait count")));
        
        return spec;
    }

    // Even column ids select the self value, odd ones the total; columnID / 2 selects time or count.
    public static LongValueColumn getColumn(int columnID, SelfAndTotalValueStatistic<?, TimeAndCount> statistics) {
        // The casts require both columns of the statistic to be TimeAndCountColumn instances. For
        // example, id 3 is odd, so the total column is taken, and 3 / 2 = 1 returns its count
        // column.
        return ((columnID & 1) == 0) 
            ? getColumn((TimeAndCountColumn) statistics.getSelfColumn(), columnID / 2)
            : getColumn((TimeAndCountColumn) statistics.getTotalColumn(), columnID / 2);
    }

    public static Quantity getEntry(
        int rowID,
        int columnID,
        SelfAndTotalValueStatistic<?, TimeAndCount> statistics,
        SynchronizationProvider provider) {
        // The base is always statistics.getTotal(), the overall total, for both self and total
        // cells. For example, id 2 reads the row's self value, and 2 / 2 = 1 makes a count entry
        // measured against the overall count.
        return ((columnID & 1) == 0) 
            ? getEntry(
                statistics.getSelf(rowID),
                columnID / 2,
                statistics.getTotal(),
                provider)
            : getEntry(
                statistics.getTotal(rowID),
                columnID / 2,
                statistics.getTotal(),
                provider);
    }

    /**
     * valueID must be 0 for time or 1 for count. Any other value fails the assertion when
     * assertions are enabled, and otherwise null is returned to the caller.
     */
    private static LongValueColumn getColumn(TimeAndCountColumn column, int valueID) {
        switch (valueID) {
        case 0:
            return column.getTimeColumn();
        case 1:
            return column.getCountColumn();
        default:
            assert false;
            return null;
        }
    }

    /**
     * Each quantity pairs the cell's value with the matching field of total: durations are set
     * against the total duration and counts against the total count. An invalid valueID behaves as
     * it does in the column lookup.
     */
    private static Quantity getEntry(
        TimeAndCount timeAndCount,
        int valueID,
        TimeAndCount total,
        SynchronizationProvider provider) {
        switch (valueID) {
        case 0:
            return ElapsedTime.PROTOTYPE.create(timeAndCount.getDuration(), total.getDuration());
        case 1:
            return NrOfBlockedEvents.PROTOTYPE.create(timeAndCount.getCount(), total.getCount());
        default:
            assert false;
            return null;
        }
    }

    public static Quantity getEntry(
        SelfAndTotalValueTreeNode<?, TimeAndCount> node,
        int valueID,
        ValueTreeBase<?, TimeAndCount, ?> valueTree,
        SynchronizationProvider provider) {
        // Tree cells use the same id scheme as table cells, and each entry is measured against
        // valueTree.getTotal(), the total of the whole tree.
        return ((valueID & 1) == 0) 
            ? getEntry(
                node.getSelf(),
                valueID / 2,
                valueTree.getTotal(),
                provider)
            : getEntry(
                node.getTotal(),
                valueID / 2,
                valueTree.getTotal(),
                provider);
    }

    public static Quantity getEntry(
        ValueTreeNode<?, TimeAndCount> node,
        int valueID,
        ValueTreeBase<?, TimeAndCount, ?> valueTree,
        SynchronizationProvider provider) {
        // A plain node holds a single TimeAndCount, so valueID is not halved: 0 means time and 1
        // means count directly.
        assert valueID == 0 || valueID == 1;
        return getEntry(node.getValue(), valueID, valueTree.getTotal(), provider);
    }

    public static LongValueColumn getColumn(int columnID, ValueStatistic<?, TimeAndCount> statistics) {
        // With no self/total split, the id goes straight to the time-or-count choice, so only 0
        // and 1 are valid.
        return getColumn((TimeAndCountColumn) statistics.getValueColumn(), columnID);
    }

    public static Quantity getEntry(int rowID, int columnID, ValueStatistic<?, TimeAndCount> statistics,
        SynchronizationProvider provider) {
        // Each row's value is measured against statistics.getValue(), the statistic's overall
        // value, as the self-and-total lookup uses its overall total.
        return getEntry(statistics.getValue(rowID), columnID, statistics.getValue(), provider);
    }
}
