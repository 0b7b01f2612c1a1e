/*
 * Builds the column specs for the synchronization tables and maps a table column index onto the
 * values of a time-and-count statistic. Each spec builder creates a TypedColumnSpec and appends
 * time and count columns with tooltips and visibility sets; the self/total variants append four
 * columns in the order self time, total time, self count, total count. The public getColumn and
 * getEntry overloads decode an index against that same order and funnel into two private switches
 * where 0 selects the time part and 1 the count part, so reordering the appended columns means
 * changing the decoding too.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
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

public final class ProviderUtils {

    /**
     * Appends a time column then a count column, both tagged "DurationAndCount" in their
     * VisibilitySet, with the two tooltips used exactly as the caller passes them.
     */
    public static TypedColumnSpec getBlockedTimeAndCountSpec(ResourceName name, String blockTimeTooltip,
        String blockCountTooltip) {

        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount");
        spec.appendColumn(I18n._t(TextType.XCOL, "Blocked Time"), blockTimeTooltip, 70, ElapsedTime.class,
            "blocked_on_monitor_time_nanoseconds", new VisibilitySet(
                "BlockedTime", "DurationAndCount", I18n._t(TextType.XCOL, "Time"), "tables/col_blocking_time.gif", I18n
                    ._t(TextType.XTOL, "Blocked time")));
        spec.appendColumn(I18n._t(TextType.XCOL, "Block Count"), blockCountTooltip, 262, NrOfBlockedEvents.class,
            "nr_monitor_blocked_events", new VisibilitySet("BlockCount",
                "DurationAndCount", I18n._t(TextType.XCOL, "Count"), "tables/col_blocking_count.gif",
                I18n._t(TextType.XTOL, "Block count")));
        return spec;
    }

    /**
     * The four VisibilitySets tag every column twice, once by kind (time or count) and once by
     * scope (self or total), and each column below receives one of each.
     */
    public static TypedColumnSpec getBlockedSelfAndTotalSpec(ResourceName name, String entity, boolean sortBySelf) {
        VisibilitySet time =
            new VisibilitySet("BlockedTime", "1-DurationAndCount", I18n._t(TextType.XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(TextType.XTOL, "Blocked time"));
        VisibilitySet count =
            new VisibilitySet("BlockCount", "1-DurationAndCount", I18n._t(TextType.XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(TextType.XTOL, "Block count"));
        VisibilitySet self =
            new VisibilitySet("Self", "2-SelfAndTotal", I18n._t(TextType.XCOL, "Self"), "tables/col_self_nr_of.gif",
                I18n._t(TextType.XTOL, "Self"));
        VisibilitySet total =
            new VisibilitySet("Total", "2-SelfAndTotal", I18n._t(TextType.XCOL, "Total"), "tables/col_total_nr_of.gif",
                I18n._t(TextType.XTOL, "Total"));

        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");

        // sortBySelf decides which column of the time pair carries the extra 64: when true the
        // self time column gets 6|64, otherwise the total time column gets 2|64 = 66 and this one
        // stays at 6.
        spec
            .appendColumn(I18n._t(TextType.XCOL, "Self Blocked Time"), I18n._t(TextType.XTOL,
                "The total time {0} was directly blocked", entity), 6 | (sortBySelf ? 64 : 0),
                ElapsedTime.class, "self_blocked_on_monitor_time_nanoseconds",
                time, self);
        spec
            .appendColumn(I18n._t(TextType.XCOL, "Total Blocked Time"), I18n
                ._t(TextType.XTOL,
                    "The total time {0} was directly blocked and indirectly blocked in methods called by it", entity),
                2 | (sortBySelf ? 0 : 64), ElapsedTime.class,
                "total_blocked_on_monitor_time_nanoseconds", time, total);
        // The count pair follows the same rule with 256, so sortBySelf=true gives 6|256 = 262 here
        // and plain 2 on the total count column.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Block Count"), I18n._t(TextType.XTOL,
            "The number of times {0} was directly blocked", entity), 6 | (sortBySelf ? 256 : 0),
            NrOfBlockedEvents.class, "self_nr_monitor_blocked_events", count, self);
        spec.appendColumn(
            I18n._t(TextType.XCOL, "Total Block Count"),
            I18n
                ._t(TextType.XTOL, "The number of times {0} was directly blocked and indirectly blocked in methods "
                    + "called by it", entity), 2 | (sortBySelf ? 0 : 256), NrOfBlockedEvents.class,
            "total_nr_monitor_blocked_events", count, total);
        return spec;
    }

    /**
     * Same layout, field names and VisibilitySets as getBlockedTimeAndCountSpec; only the visible
     * column titles say Blocking instead of Blocked.
     */
    public static TypedColumnSpec getBlockingTimeAndCountSpec(ResourceName name, String blockTimeTooltip,
        String blockCountTooltip) {
        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount");
        spec.appendColumn(I18n._t(TextType.XCOL, "Blocking Time"), blockTimeTooltip, 70, ElapsedTime.class,
            "blocked_on_monitor_time_nanoseconds", new VisibilitySet(
                "BlockedTime", "DurationAndCount", I18n._t(TextType.XCOL, "Time"), "tables/col_blocking_time.gif", I18n
                    ._t(TextType.XTOL, "Blocked time")));
        spec.appendColumn(I18n._t(TextType.XCOL, "Blocking Count"), blockCountTooltip, 262, NrOfBlockedEvents.class,
            "nr_monitor_blocked_events", new VisibilitySet("BlockCount",
                "DurationAndCount", I18n._t(TextType.XCOL, "Count"), "tables/col_blocking_count.gif",
                I18n._t(TextType.XTOL, "Block count")));
        return spec;
    }

    /**
     * Mirrors getBlockedSelfAndTotalSpec with the same flags, field names and column order, but
     * every tooltip also takes otherEntity for its {1} slot.
     */
    public static TypedColumnSpec getBlockingSelfAndTotalSpec(ResourceName name, String entity, String otherEntity,
        boolean sortBySelf) {
        VisibilitySet time =
            new VisibilitySet("BlockedTime", "1-DurationAndCount", I18n._t(TextType.XCOL, "Time"),
                "tables/col_blocking_time.gif", I18n._t(TextType.XTOL, "Blocked time"));
        VisibilitySet count =
            new VisibilitySet("BlockCount", "1-DurationAndCount", I18n._t(TextType.XCOL, "Count"),
                "tables/col_blocking_count.gif", I18n._t(TextType.XTOL, "Block count"));
        VisibilitySet self =
            new VisibilitySet("Self", "2-SelfAndTotal", I18n._t(TextType.XCOL, "Self"), "tables/col_self_nr_of.gif",
                I18n._t(TextType.XTOL, "Self"));
        VisibilitySet total =
            new VisibilitySet("Total", "2-SelfAndTotal", I18n._t(TextType.XCOL, "Total"), "tables/col_total_nr_of.gif",
                I18n._t(TextType.XTOL, "Total"));

        TypedColumnSpec spec = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");

        spec.appendColumn(
            I18n._t(TextType.XCOL, "Self Blocking Time"),
            I18n._t(TextType.XTOL, "The total time {0} was directly blocking {1}", entity, otherEntity),
            6 | (sortBySelf ? 64 : 0), ElapsedTime.class,
            "self_blocked_on_monitor_time_nanoseconds", time, self);
        spec.appendColumn(
            I18n._t(TextType.XCOL, "Total Blocking Time"),
            I18n._t(TextType.XTOL, "The total time {0} was directly blocking {1} or indirectly blocking another {1} "
                + "in methods called by it", entity, otherEntity),
            2 | (sortBySelf ? 0 : 64), ElapsedTime.class,
            "total_blocked_on_monitor_time_nanoseconds", time, total);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Blocking Count"), I18n._t(TextType.XTOL,
            "The number of times {0} was directly blocking {1}", entity, otherEntity), 6 | (sortBySelf ? 256 : 0),
            NrOfBlockedEvents.class, "self_nr_monitor_blocked_events", count, self);
        spec
            .appendColumn(
                I18n._t(TextType.XCOL, "Total Blocking Count"),
                I18n._t(TextType.XTOL, "The number of times {0} was directly blocking {1} or indirectly blocking {1} "
                    + "in methods called by it", entity, otherEntity), 2 | (sortBySelf ? 0 : 256),
                NrOfBlockedEvents.class, "total_nr_monitor_blocked_events", count, total);
        return spec;
    }

    /**
     * Two waiting columns, time then count, whose tooltips both put entity into {0}; the providers
     * prepend their key columns in front of this spec.
     */
    public static TypedColumnSpec getWaitingThreadSpec(ResourceName name, String entity) {
        TypedColumnSpec spec = new TypedColumnSpec("WaitingTime|WaitCount");
        spec.appendColumn(I18n._t(TextType.XCOL, "Waiting Time"), I18n._t(TextType.XTOL,
            "The total time {0} was waiting", entity), 70, ElapsedTime.class,
            "waiting_time_nanoseconds", new VisibilitySet("WaitingTime",
                "DurationAndCount", I18n._t(TextType.XCOL, "Time"), "tables/col_waiting_time.gif", I18n._t(
                    TextType.XTOL, "Waiting time")));
        spec.appendColumn(I18n._t(TextType.XCOL, "Wait Count"), I18n._t(TextType.XTOL,
            "The number of times {0} was waiting", entity), 262,
            NrOfBlockedEvents.class, "nr_waiting_events", new VisibilitySet(
                "WaitCount", "DurationAndCount", I18n._t(TextType.XCOL, "Count"), "tables/col_waiting_nr_of.gif", I18n
                    ._t(TextType.XTOL, "Wait count")));
        return spec;
    }

    /**
     * Even indexes read the self column and odd ones the total column, and index/2 picks time (0)
     * or count (1): 0 is self time, 1 total time, 2 self count, 3 total count, matching the order
     * the self/total specs append. The cast throws ClassCastException if the statistic's column is
     * not a TimeAndCountColumn.
     */
    public static LongValueColumn getColumn(int column, SelfAndTotalValueStatistic<?, TimeAndCount> statistic) {
        if ((column & 1) == 0) {
            return getColumn((TimeAndCountColumn)statistic.getSelfColumn(), column / 2);
        } else {
            return getColumn((TimeAndCountColumn)statistic.getTotalColumn(), column / 2);
        }
    }

    /**
     * Decodes the index exactly like getColumn; self and total values alike are paired with the
     * statistic's overall total, so column 2 yields the row's self count measured against the
     * total count.
     */
    public static Quantity getEntry(int id, int column, SelfAndTotalValueStatistic<?, TimeAndCount> statistic,
        SynchronizationProvider provider) {
        if ((column & 1) == 0) {
            return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
        } else {
            return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
        }
    }

    /**
     * Index 0 returns the time column and 1 the count column; any other index fails the assertion
     * when assertions are enabled and otherwise yields null.
     */
    private static LongValueColumn
    getColumn(TimeAndCountColumn column, int columnIndex) {
        switch (columnIndex) {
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
     * Wraps one row value with the matching part of the overall total, duration with duration and
     * count with count; indexes outside 0 and 1 behave as in the column switch above.
     */
    private static Quantity getEntry(TimeAndCount value, int column, TimeAndCount total,
        SynchronizationProvider provider) {
        switch (column) {
        case 0:
            return new ElapsedTime(value.getDuration(), total.getDuration());
        case 1:
            return new NrOfBlockedEvents(value.getCount(), total.getCount());
        default:
            assert false;
            return null;
        }
    }

    /**
     * Tree-node variant of the same even/odd decoding, using the tree's total as the reference for
     * both the self and the total value.
     */
    public static Quantity getEntry(SelfAndTotalValueTreeNode<?, TimeAndCount> node, int column,
        ValueTreeBase<?, TimeAndCount, ?> tree, SynchronizationProvider provider) {
        if ((column & 1) == 0) {
            return getEntry(node.getSelf(), column / 2, tree.getTotal(), provider);
        } else {
            return getEntry(node.getTotal(), column / 2, tree.getTotal(), provider);
        }
    }

    /**
     * Plain value nodes hold only time and count, so the index is passed on directly without
     * halving.
     */
    public static Quantity getEntry(ValueTreeNode<?, TimeAndCount> node, int column,
        ValueTreeBase<?, TimeAndCount, ?> tree, SynchronizationProvider provider) {
        assert column == 0 || column == 1;
        return getEntry(node.getValue(), column, tree.getTotal(), provider);
    }

    /**
     * Single-value statistics expose just time and count, so the index goes straight to the
     * switch: 0 time, 1 count.
     */
    public static LongValueColumn getColumn(int column, ValueStatistic<?, TimeAndCount> statistic) {
        return getColumn((TimeAndCountColumn)statistic.getValueColumn(), column);
    }

    /**
     * The statistic's aggregate value serves as the total every row is measured against.
     */
    public static Quantity getEntry(int id, int column, ValueStatistic<?, TimeAndCount> statistic,
        SynchronizationProvider provider) {
        return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
    }
}
