package com.sap.jvm.profiling.presentation.impl.typed.sync;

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
 * Collection of static methods helpful in providers.
 * 
 */
public final class ProviderUtils {

    /**
     * Creates a typed column spec for the blocked time and blocked count with the given tooltips.
     * The column names keys always are "BlockedTime" and "BlockCount".
     * 
     * @param coordinate resource name for reference
     * @param blockTimeTooltip The tooltip for the block time column,
     * @param blockCountTooltip The tooltip for the block count column.
     * @return a TypedColumnSpec with all blocked time and blocked count columns
     */
    public static TypedColumnSpec getBlockedTimeAndCountSpec(
            ResourceName coordinate,
            String blockTimeTooltip,
            String blockCountTooltip)
    {
    	// Time is appended before count. The private getColumn and getEntry map index 0 to time
    	// and 1 to count, so this order must stay.
    	TypedColumnSpec result = new TypedColumnSpec("BlockedTime|BlockCount");
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Blocked Time"),
                         blockTimeTooltip,
                         12358,
                         ElapsedTime.class,
                         "blocked_on_monitor_time_nanoseconds",
                         new VisibilitySet("BlockedTime",
                                             "DurationAndCount",
                                             I18n._t(I18n.TextType.XCOL, "Time"),
                                             "tables/col_blocking_time.gif",
                                             I18n._t(I18n.TextType.XTOL, "Blocked time")));
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Block Count"),
                         blockCountTooltip,
                         12550,
                         NrOfBlockedEvents.class,
                         "nr_monitor_blocked_events",
                         new VisibilitySet("BlockCount",
                                             "DurationAndCount",
                                             I18n._t(I18n.TextType.XCOL, "Count"),
                                             "tables/col_blocking_count.gif",
                                             I18n._t(I18n.TextType.XTOL, "Block count")));
        
        return result;
    }

    /**
     * Creates a typed column spec for the self and total blocked time and blocked count, where the tooltips
     * depend on the entity. The column names keys always are "BlockedTime", "BlockCount", "Self", and "Total".
     * 
     * @param coordinate resource name for reference
     * @param entity The name of the entity.
     * @param sortBySelf Should the table be sorted by self or total.
     * @param sumBehavior The sum behavior.
     * @return a TypedColumnSpec with all blocked time and blocked count columns
     */
    public static TypedColumnSpec getBlockedSelfAndTotalSpec(
            ResourceName coordinate,
            String entity,
            boolean sortBySelf,
            SumBehavior sumBehavior)
    {
        // Worked example: with sumSelf true, selfSum is 0x3000|4 = 0x3004; otherwise 0x3000. Each
        // column then ORs in 2 and, if it is the sort column, 64 for time or 256 for count.
        int selfSum = 0x3000 | (sumBehavior.sumSelf()  ? 4 : 0);
        int totalSum = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
        // These four sets are shared. Every column gets one set from "1-DurationAndCount" and one
        // from "2-SelfAndTotal".
        VisibilitySet blockedTimeAndCount = new VisibilitySet("BlockedTime",
                "1-DurationAndCount",
                I18n._t(I18n.TextType.XCOL, "Time"),
                "tables/col_blocking_time.gif",
                I18n._t(I18n.TextType.XTOL, "Blocked time"));
        VisibilitySet blockCountAndCount = new VisibilitySet("BlockCount",
                "1-DurationAndCount",
                I18n._t(I18n.TextType.XCOL, "Count"),
                "tables/col_blocking_count.gif",
                I18n._t(I18n.TextType.XTOL, "Block count"));
        VisibilitySet selfAndTotal = new VisibilitySet("Self",
                "2-SelfAndTotal",
                I18n._t(I18n.TextType.XCOL, "Self"),
                "tables/col_self_nr_of.gif",
                I18n._t(I18n.TextType.XTOL, "Self"));
        VisibilitySet totalAndTotal = new VisibilitySet("Total",
                "2-SelfAndTotal",
                I18n._t(I18n.TextType.XCOL, "Total"),
                "tables/col_total_nr_of.gif",
                I18n._t(I18n.TextType.XTOL, "Total"));
        
    	// The order is self time, total time, self count, total count. The low bit of an index
    	// picks self (even) or total (odd), and index/2 picks time (0) or count (1). The public
    	// getColumn and getEntry decode it that way, so reordering breaks both.
    	TypedColumnSpec result = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");
        result
                .appendColumn(I18n._t(I18n.TextType.XCOL, "Self Blocked Time"),
                    I18n._t(I18n.TextType.XTOL, "The total time {0} was directly blocked", new Object[] {entity}),
                        2|selfSum|(sortBySelf ? 64 : 0),
                    ElapsedTime.class,
                    "self_blocked_on_monitor_time_nanoseconds",
                        blockedTimeAndCount,
                        selfAndTotal);
        result
                .appendColumn(I18n._t(I18n.TextType.XCOL, "Total Blocked Time"), 
                        I18n._t(I18n.TextType.XTOL, "The total time {0} was directly blocked and indirectly blocked in methods called by it", new Object[] {entity}),
                        2|totalSum|(sortBySelf ? 0 : 64),
                        ElapsedTime.class,
                        "total_blocked_on_monitor_time_nanoseconds",
                        blockedTimeAndCount,
                        totalAndTotal);
        result
                        .appendColumn(I18n._t(I18n.TextType.XCOL, "Self Block Count"),
                            I18n._t(I18n.TextType.XTOL, "The number of times {0} was directly blocked", new Object[] {entity}),
                            2|selfSum|(sortBySelf ? 256 : 0)|0x8000,
                            NrOfBlockedEvents.class,
                            "self_nr_monitor_blocked_events",
                            blockCountAndCount,
                            selfAndTotal);
        result
                    .appendColumn(I18n._t(I18n.TextType.XCOL, "Total Block Count"), 
                            I18n._t(I18n.TextType.XTOL, "The number of times {0} was directly blocked and indirectly blocked in methods called by it", new Object[] {entity}),
                            2|totalSum|(sortBySelf ? 0 : 256)|0x8000,
                            NrOfBlockedEvents.class,
                            "total_nr_monitor_blocked_events",
                            blockCountAndCount,
                            totalAndTotal);
        
        return result;
    }

    /**
     * Creates a typed column spec for the blocking time and blocking count with the given tooltips.
     * The column names keys always are "BlockedTime" and "BlockCount".
     * 
     * @param coordinate resource name for reference
     * @param blockTimeTooltip The tooltip for the blocking time column,
     * @param blockCountTooltip The tooltip for the blocking count column.
     * @return a TypedColumnSpec with all blocking time and blocking count columns
     */
    public static TypedColumnSpec getBlockingTimeAndCountSpec(
            ResourceName coordinate,
            String blockTimeTooltip,
            String blockCountTooltip)
    {
        TypedColumnSpec result = new TypedColumnSpec("BlockedTime|BlockCount");
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Blocking Time"),
                         blockTimeTooltip,
                         12358,
                         ElapsedTime.class,
                         "blocked_on_monitor_time_nanoseconds",
                         new VisibilitySet("BlockedTime",
                                             "DurationAndCount",
                                             I18n._t(I18n.TextType.XCOL, "Time"),
                                             "tables/col_blocking_time.gif",
                                             I18n._t(I18n.TextType.XTOL, "Blocked time")));
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Blocking Count"),
                         blockCountTooltip,
                         12550,
                         NrOfBlockedEvents.class,
                         "nr_monitor_blocked_events",
                         new VisibilitySet("BlockCount",
                                             "DurationAndCount",
                                             I18n._t(I18n.TextType.XCOL, "Count"),
                                             "tables/col_blocking_count.gif",
                                             I18n._t(I18n.TextType.XTOL, "Block count")));
        
        return result;
    }

    /**
     * Creates a typed column spec for the self and total blocking time and blocking count, where the tooltips
     * depend on the entityName and otherEntityName.
     * The column names keys always are "BlockedTime", "BlockCount", "Self", and "Total".
     * 
     * @param coordinate resource name for reference
     * @param entityName The name of the entity.
     * @param otherEntityName The name of the blocked entity.
     * @param sortBySelf Should the table be sorted by self or total.
     * @param sumBehavior The sum behavior.
     * @return a TypedColumnSpec with all blocking time and blocking count columns
     */
    public static TypedColumnSpec getBlockingSelfAndTotalSpec(
            ResourceName coordinate,
            String entityName,
            String otherEntityName,
            boolean sortBySelf,
            SumBehavior sumBehavior)
    {
        // Same flag scheme as getBlockedSelfAndTotalSpec: 0x3004 when summing, else 0x3000.
        int selfSum = 0x3000 | (sumBehavior.sumSelf()  ? 4 : 0);
        int totalSum = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
        VisibilitySet blockedTimeAndCount = new VisibilitySet("BlockedTime",
                "1-DurationAndCount",
                I18n._t(I18n.TextType.XCOL, "Time"),
                "tables/col_blocking_time.gif",
                I18n._t(I18n.TextType.XTOL, "Blocked time"));
        VisibilitySet blockCountAndCount = new VisibilitySet("BlockCount",
                "1-DurationAndCount",
                I18n._t(I18n.TextType.XCOL, "Count"),
                "tables/col_blocking_count.gif",
                I18n._t(I18n.TextType.XTOL, "Block count"));
        VisibilitySet selfAndTotal = new VisibilitySet("Self",
                "2-SelfAndTotal",
                I18n._t(I18n.TextType.XCOL, "Self"),
                "tables/col_self_nr_of.gif",
                I18n._t(I18n.TextType.XTOL, "Self"));
        VisibilitySet totalAndTotal = new VisibilitySet("Total",
                "2-SelfAndTotal",
                I18n._t(I18n.TextType.XCOL, "Total"),
                "tables/col_total_nr_of.gif",
                I18n._t(I18n.TextType.XTOL, "Total"));
        
        // Same column order and index decoding as getBlockedSelfAndTotalSpec; only the names and
        // tooltips differ.
        TypedColumnSpec result = new TypedColumnSpec("BlockedTime|BlockCount|Self|Total");
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Self Blocking Time"),
                I18n._t(I18n.TextType.XTOL, "The total time {0} was directly blocking {1}", new Object[] {entityName, otherEntityName}),
                2|selfSum|(sortBySelf ? 64 : 0),
                ElapsedTime.class,
                "self_blocked_on_monitor_time_nanoseconds",
                blockedTimeAndCount,
                selfAndTotal);
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Total Blocking Time"),
                I18n._t(I18n.TextType.XTOL, "The total time {0} was directly blocking {1} or indirectly blocking another {1} in methods called by it", new Object[] {entityName, otherEntityName}),
                2|totalSum|(sortBySelf ? 0 : 64),
                ElapsedTime.class,
                "total_blocked_on_monitor_time_nanoseconds",
                blockedTimeAndCount,
                totalAndTotal);
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Self Blocking Count"),
                I18n._t(I18n.TextType.XTOL, "The number of times {0} was directly blocking {1}", new Object[] {entityName, otherEntityName}),
                2|selfSum|(sortBySelf ? 256 : 0)|0x8000,
                NrOfBlockedEvents.class,
                "self_nr_monitor_blocked_events",
                blockCountAndCount,
                selfAndTotal);
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Total Blocking Count"),
                I18n._t(I18n.TextType.XTOL, "The number of times {0} was directly blocking {1} or indirectly blocking {1} in methods called by it", new Object[] {entityName, otherEntityName}),
                2|totalSum|(sortBySelf ? 0 : 256)|0x8000,
                NrOfBlockedEvents.class,
                "total_nr_monitor_blocked_events",
                blockCountAndCount,
                totalAndTotal);
        
        return result;
    }

    /**
     * Creates a typed column spec for the waiting time and wait count, where the tooltips depend
     * on the entityName. The column names keys always are "WaitingTime", "WaitCount".
     * 
     * @param coordinate resource name for reference
     * @param entityName The name of the entity.
     * @return a TypedColumnSpec with all waiting time and wait count columns
     */
    public static TypedColumnSpec getWaitingThreadSpec(
            ResourceName coordinate,
            String entityName)
    {
        // Time comes before count here as well, keeping the 0 = time, 1 = count convention.
        TypedColumnSpec result = new TypedColumnSpec("WaitingTime|WaitCount");
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Waiting Time"),
                         I18n._t(I18n.TextType.XTOL, "The total time {0} was waiting", new Object[] {entityName}),
                         12358,
                         ElapsedTime.class,
                         "waiting_time_nanoseconds",
                         new VisibilitySet(
                                           "WaitingTime",
                                              "DurationAndCount",
                                              I18n._t(I18n.TextType.XCOL, "Time"),
                                              "tables/col_waiting_time.gif",
                                              I18n._t(I18n.TextType.XTOL, "Waiting time")));
        result
            .appendColumn(I18n._t(I18n.TextType.XCOL, "Wait Count"),
                         I18n._t(I18n.TextType.XTOL, "The number of times {0} was waiting", new Object[] {entityName}),
                         12550,
                         NrOfBlockedEvents.class,
                            "nr_waiting_events",
                            new VisibilitySet(
                                                  "WaitCount",
                                                  "DurationAndCount",
                                                  I18n._t(I18n.TextType.XCOL, "Count"),
                                                  "tables/col_waiting_nr_of.gif",
                                                  I18n._t(I18n.TextType.XTOL, "Wait count")));
        
        return result;
    }

    /**
     * Helper method to get provider columns.
     * 
     * @param column The column.
     * @param statistic The synchronization statistic.
     * @return The provider column.
     */
    public static LongValueColumn getColumn(int column, SelfAndTotalValueStatistic<?, TimeAndCount> statistic) {
        // Example: index 3 is odd, so the total column is used, and 3/2 = 1 picks count. Index 2
        // gives self count.
        TimeAndCountColumn selfAndTotal;
        if ((column & 1) == 0) {
            selfAndTotal = (TimeAndCountColumn) statistic.getSelfColumn();
            column = column / 2;
        } else {
            selfAndTotal = (TimeAndCountColumn) statistic.getTotalColumn();
            column = column / 2;
        }
        
        return getColumn(selfAndTotal, column);
    }

    /**
     * Helper method to get provider entries.
     * 
     * @param row The row in the statistic.
     * @param column The column in the provider.
     * @param statistic The statistic.
     * @param provider The provider.
     * @return The entry for the column.
     */
    public static Quantity getEntry(int row, int column, SelfAndTotalValueStatistic<?, TimeAndCount> statistic, SynchronizationProvider provider) {
        TimeAndCount value;
        // The reference total is the whole statistic's total whatever the row, so self and total
        // entries are both compared with the same figure.
        TimeAndCount allValues = statistic.getTotal();
        if ((column & 1) == 0) {
            value = statistic.getSelf(row);
            column = column / 2;
        } else {
            value = statistic.getTotal(row);
            column = column / 2;
        }

        return getEntry(value, column, allValues, provider);
    }

    /**
     * Gets the column from the given time and count column
     * 
     * @param column Time and count column
     * @param columnIndex Index of the column
     * @return The column
     */
    private static LongValueColumn getColumn(TimeAndCountColumn column, int columnIndex) {
        // An index other than 0 or 1 throws AssertionError when assertions are on and returns null
        // otherwise.
        switch (columnIndex)
        {
            case 0: return column.getTimeColumn();
            case 1: return column.getCountColumn();
        }
        
        assert false;
        return null;
    }

    /**
     * Helper method to get provider entries.
     * 
     * @param value The synchronization value.
     * @param column The column in the provider.
     * @param allValues All synchronization values.
     * @param provider The provider.
     * @return The entry for the column.
     */
    private static Quantity getEntry(TimeAndCount value, int column, TimeAndCount allValues, SynchronizationProvider provider) {
        // Each quantity pairs a value with the overall figure of the same measure: duration with
        // duration, count with count. Any other index behaves as in the private getColumn.
        switch (column)
        {
            case 0: return ElapsedTime.PROTOTYPE.create(value.getDuration(), allValues.getDuration());
            case 1: return NrOfBlockedEvents.PROTOTYPE.create(value.getCount(), allValues.getCount());
        }
        
        assert false;
        return null;
    }

    /**
     * Helper method to get provider entries.
     * 
     * @param node The node for which the values should be computed.
     * @param column The column in the provider.
     * @param context The context tree. Needed to relate the values to the total.
     * @param provider The provider.
     * @return The entry for the column.
     */
    public static Quantity getEntry(SelfAndTotalValueTreeNode<?, TimeAndCount> node, int column, ValueTreeBase<?, TimeAndCount, ?> context, SynchronizationProvider provider) {
        TimeAndCount value;
        // Same even/odd decoding as for statistics; the reference total comes from the context
        // tree, not from the node.
        TimeAndCount allValues = context.getTotal();
        if ((column & 1) == 0) {
            value = node.getSelf();
            column = column / 2;
        } else {
            value = node.getTotal();
            column = column / 2;
        }

        return getEntry(value, column, allValues, provider);
    }

    /**
     * Helper method to get provider entries.
     * 
     * @param node The node for which the values should be computed.
     * @param column The column in the provider.
     * @param context The context tree. Needed to relate the values to the total.
     * @param provider The provider.
     * @return The entry for the column.
     */
    public static Quantity getEntry(ValueTreeNode<?, TimeAndCount> node, int column, ValueTreeBase<?, TimeAndCount, ?> context, SynchronizationProvider provider) {
        // Plain value nodes have no self/total split, so the index is passed on without halving
        // and only 0 or 1 is allowed.
        assert column == 0 || column == 1;
        return getEntry(node.getValue(), column, context.getTotal(), provider);
    }

    /**
     * Helper method to get provider columns.
     * 
     * @param column The column.
     * @param statistic The synchronization statistic.
     * @return The provider column.
     */
    public static LongValueColumn getColumn(int column, ValueStatistic<?, TimeAndCount> statistic) {
        // No self/total split here either: 0 is time and 1 is count, used directly.
        return getColumn((TimeAndCountColumn) statistic.getValueColumn(), column);
    }

    /**
     * Helper method to get provider entries.
     * 
     * @param row The row in the statistic.
     * @param column The column in the provider.
     * @param statistic The statistic.
     * @param provider The provider.
     * @return The entry for the column.
     */
    public static Quantity getEntry(int row, int column, ValueStatistic<?, TimeAndCount> statistic, SynchronizationProvider provider) {
        // The row's value is paired with statistic.getValue(), called without a row, as the
        // reference figure.
        return getEntry(statistic.getValue(row), column, statistic.getValue(), provider);
    }
}
