/*
 * Maps flat table column numbers onto the runnable, CPU and sleeping times and the two 12-slot
 * time distributions held in TimeAndDist values, and builds the column specs whose append order
 * defines those numbers. The providers shown pass getSelfAndTotalSpec to their superclass
 * constructor, then read cells through getColumn and getEntry after first subtracting their own
 * key columns. The self/total layout interleaves the flat layout, so column c uses flat index c /
 * 2 and takes the self or total side from its parity. For ElapsedTime cells, getEntry pairs the
 * row's value with the larger of the displayed aggregate and the provider's snapshot total, plus
 * the displayed aggregate itself. Every spec builder ends in disableUnneededColumns, which
 * disables visibility sets that the session's capabilities or the snapshot config cannot fill and
 * chooses the default visible sets and sort order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.SortOrder;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.BasicTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.DetailedTimeDistributionEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDistColumn;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDistColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

/**
 * Static helpers that map flat column indices to TimeAndDist values and build the column specs for
 * the time-based sampling hotspot views. Every spec's column order must agree with the index
 * mapping in getColumn and getEntry.
 */
public class ProviderUtils {

    // Indices 0-2: time, CPU time, sleeping time; 3-14: time distribution; 15 and up: CPU time distribution.
    private static LongValueColumn getColumn(TimeAndDistColumn column, int columnIndex) {
        // The checks run from low to high, so a negative index is not rejected here: it falls into
        // the distribution branch, becomes a negative distribution index and reaches the default
        // case of the TimeDistColumn overload.
        if (columnIndex == 0) {
            // Index 0 backs column 0 of both sample specs and, through column / 2, columns 0 and 1
            // of the self/total spec.
            return column.getTimeColumn();
        } else if (columnIndex == 1) {
            // Index 1 backs the CPU Time column of the sample specs and self/total columns 2 and
            // 3.
            return column.getCpuTimeColumn();
        } else if (columnIndex == 2) {
            // Index 2 backs the sleeping columns: column 2 of getSampleSpec and self/total columns
            // 4 and 5. The mapping is the same whether or not SleepingTime was disabled.
            return column.getSleepingTimeColumn();
        } else if (columnIndex < 15) {
            // Index 3 maps to distribution index 0. Index 14 maps to 11, the detailed
            // distribution, which yields null.
            return getColumn(column.getTimeDistributionColumn(), columnIndex - 3);
        } else {
            // The upper end is not checked here. Index 26 maps to 11, the detailed CPU
            // distribution, and anything above it reaches the default branch of the TimeDistColumn
            // overload.
            return getColumn(column.getCpuTimeDistributionColumn(), columnIndex - 15);
        }
    }
    
    /**
     * Indices 0-9 must stay in the same order as the TimeDist cases of getEntry(TimeDist, ...), so
     * that a column and its entry read the same value. Indices 10 and 11 are the basic and
     * detailed distribution views, which have no single long column.
     */
    private static LongValueColumn getColumn(TimeDistColumn column, int columnIndex) {
        // The runnable and CPU distributions both pass through this one switch, so flat index 3
        // and flat index 15 each land on case 0, each in its own TimeDistColumn.
        switch (columnIndex) {
        // Case 0 is reached from sample columns 3 and 15 and from self/total columns 6, 7, 30 and
        // 31.
        case 0: return column.getInterpreterTimeColumn();
        // Case 1 is reached from sample columns 4 and 16, for example 16 - 15 = 1.
        case 1: return column.getNativeInterpreterTimeColumn();
        // Case 2 is reached from sample columns 5 and 17.
        case 2: return column.getCompiledTimeColumn();
        // Case 3 is reached from sample columns 6 and 18.
        case 3: return column.getNativeCompiledTimeColumn();
        // Case 4 is reached from sample columns 7 and 19 and from self/total columns 14, 15, 38
        // and 39.
        case 4: return column.getInlinedTimeColumn();
        // Case 5 is reached from sample columns 8 and 20.
        case 5: return column.getNativeInlinedTimeColumn();
        // Cases 6 to 9 are the tier 1 modes, whose columns disableUnneededColumns disables when no
        // tier information is reported; this switch returns them either way.
        case 6: return column.getCompiledTier1TimeColumn();
        // Case 7 is reached from sample columns 10 and 22.
        case 7: return column.getNativeCompiledTier1TimeColumn();
        // Case 8 is reached from sample columns 11 and 23.
        case 8: return column.getInlinedTier1TimeColumn();
        // Case 9, the last long column, is reached from sample columns 12 and 24 and from
        // self/total columns 24, 25, 48 and 49.
        case 9: return column.getNativeInlinedTier1TimeColumn();
        // Basic and detailed distributions span several values, so no LongValueColumn backs them
        // and callers receive null for indices 10 and 11.
        case 10: return null;
        // Index 11 comes from flat index 14 or 26, which are self/total columns 28, 29, 52 and 53.
        case 11: return null;
        // An index above 11 fails the assertion when assertions are enabled and otherwise returns
        // null.
        default: assert false; return null;
        }
    }
    
    /**
     * The case order must match getColumn(TimeDistColumn, int). totalRunningTime is the overall
     * figure and displayedRunningTime the sum of what is shown.
     */
    private static ProviderEntry getEntry(TimeDist dist, int column, long totalRunningTime, long displayedRunningTime) {
        // The ten long cases hand the caller's two totals through unchanged, so every mode of one
        // distribution is paired with the same running or CPU baseline.
        switch (column) {
        // Sample column 3 arrives here with dist being the row's runnable distribution and the
        // running totals; sample column 15 arrives with the CPU distribution and the CPU totals.
        case 0: return ElapsedTime.PROTOTYPE.create(dist.getInterpreterTime(), totalRunningTime, displayedRunningTime);
        // Case 1, native interpreter time, is reached from sample columns 4 and 16.
        case 1: return ElapsedTime.PROTOTYPE.create(dist.getNativeInterpreterTime(), totalRunningTime, displayedRunningTime);
        // Case 2, compiled time, is reached from self/total columns 10 and 11 through pair 5.
        case 2: return ElapsedTime.PROTOTYPE.create(dist.getCompiledTime(), totalRunningTime, displayedRunningTime);
        // Case 3, native compiled time, is reached from sample columns 6 and 18.
        case 3: return ElapsedTime.PROTOTYPE.create(dist.getNativeCompiledTime(), totalRunningTime, displayedRunningTime);
        // Case 4, inlined time, is reached from sample column 7, since 7 - 3 = 4.
        case 4: return ElapsedTime.PROTOTYPE.create(dist.getInlinedTime(), totalRunningTime, displayedRunningTime);
        // Case 5 is reached from sample column 20, since 20 - 15 = 5, giving native inlined CPU
        // time.
        case 5: return ElapsedTime.PROTOTYPE.create(dist.getNativeInlinedTime(), totalRunningTime, displayedRunningTime);
        // Case 6, compiled tier 1 time, is reached from sample column 9, since 9 - 3 = 6.
        case 6: return ElapsedTime.PROTOTYPE.create(dist.getCompiledTier1Time(), totalRunningTime, displayedRunningTime);
        // Case 7 is reached from sample columns 10 and 22.
        case 7: return ElapsedTime.PROTOTYPE.create(dist.getNativeCompiledTier1Time(), totalRunningTime, displayedRunningTime);
        // Case 8 is reached from sample columns 11 and 23.
        case 8: return ElapsedTime.PROTOTYPE.create(dist.getInlinedTier1Time(), totalRunningTime, displayedRunningTime);
        // Case 9 is reached from self/total column 48: 48 / 2 = 24 and 24 - 15 = 9, the self
        // native inlined tier 1 CPU time.
        case 9: return ElapsedTime.PROTOTYPE.create(dist.getNativeInlinedTier1Time(), totalRunningTime, displayedRunningTime);
        // The distribution entries wrap the whole TimeDist and ignore both totals.
        case 10: return new BasicTimeDistributionEntry(dist);
        // Case 11 receives the same TimeDist as case 10; only the entry class differs, matching
        // the DetailedTimeDistributionEntry class the specs name for these columns.
        case 11: return new DetailedTimeDistributionEntry(dist);
        // Flat indices above 26, or self/total columns above 53, arrive here as indices above 11;
        // with assertions disabled the cell is null.
        default: assert false; return null;
        }
    }
    
    /**
     * time is the row's value and total is the aggregate the row is shown against. The overall
     * denominators come from the provider's snapshot totals. Running time serves columns 0 and
     * 3-14, CPU time columns 1 and 15 and up, and sleeping time column 2.
     */
    private static ProviderEntry getEntry(TimeAndDist time, int column, TimeAndDist total, PerformanceHotspotProvider provider) {
        // The branches mirror getColumn(TimeAndDistColumn, int) index for index, so a cell and its
        // backing column agree on which field is read.
        if (column == 0) {
            long displayedRunning = total.getTime();
            // The overall figure is never below the displayed total. With a displayed total of 800
            // and a snapshot running time of 1000, the call is create(x, 1000, 800). With a
            // snapshot value of 500, 800 is used for both.
            long totalRunningTime = Math.max(displayedRunning, provider.getSnapshotRunningTime());
            // The row's running time comes first, then the overall and the displayed total in that
            // order; the CPU and sleeping branches keep the same argument order.
            return ElapsedTime.PROTOTYPE.create(time.getTime(), totalRunningTime, displayedRunning);
        } else if (column == 1) {
            // CPU columns follow the same rule: a displayed CPU total of 300 and a snapshot CPU
            // time of 250 give create(x, 300, 300).
            long displayedCpu = total.getCpuTime();
            // The snapshot CPU time is fetched from provider on every call; nothing is cached
            // between cells.
            long totalCpuTime = Math.max(displayedCpu, provider.getSnapshotCpuTime());
            return ElapsedTime.PROTOTYPE.create(time.getCpuTime(), totalCpuTime, displayedCpu);
        } else if (column == 2) {
            // Sleeping time has its own baseline, the larger of the displayed sleeping total and
            // the snapshot's sleeping time, and is never compared with running time.
            long displayedSleeping = total.getSleepingTime();
            long totalSleepingTime = Math.max(displayedSleeping, provider.getSnapshotSleepingTime());
            return ElapsedTime.PROTOTYPE.create(time.getSleepingTime(), totalSleepingTime, displayedSleeping);
        } else if (column < 15) {
            // Columns 3 to 14 split running time, so they reuse the running baseline; column 9,
            // for example, becomes TimeDist index 6, compiled tier 1 time.
            long displayedRunning = total.getTime();
            // This is the same baseline as column 0, so a distribution column and the Time
            // (Runnable) column of one row share a denominator.
            long totalRunningTime = Math.max(displayedRunning, provider.getSnapshotRunningTime());
            // Only the distribution part of time is passed on, together with the two longs just
            // computed; the distribution part of total is not read.
            return getEntry(time.getTimeDistribution(), column - 3, totalRunningTime, displayedRunning);
        } else {
            // Every column from 15 up is taken as CPU distribution; column 20 becomes index 5,
            // native inlined CPU time, against the CPU baseline.
            long displayedCpu = total.getCpuTime();
            // This is the same baseline as column 1.
            long totalCpuTime = Math.max(displayedCpu, provider.getSnapshotCpuTime());
            // As in the runnable branch, only the row's CPU distribution is read; column 27 or
            // higher gives an index above 11 and reaches the default case.
            return getEntry(time.getCpuTimeDistribution(), column - 15, totalCpuTime, displayedCpu);
        }
    }

    /**
     * The flat index uses the layout of the private overload. The cast assumes the statistic's
     * value column is a TimeAndDistColumn.
     */
    public static LongValueColumn getColumn(ValueStatistic<?, TimeAndDist> statistic, int column) {
        // The column number is used as is, with no self/total halving, so it follows the flat
        // layout of getSampleSpec, columns 0 to 26.
        return getColumn((TimeAndDistColumn)statistic.getValueColumn(), column);
    }
    
    /**
     * statistic.getValue() with no id is the aggregate, used as the displayed total for row id.
     */
    public static ProviderEntry getEntry(int id, int column, ValueStatistic<?, TimeAndDist> statistic, PerformanceHotspotProvider provider) {
        // Row and aggregate are both read from the same statistic on each call. For column 1 the
        // row's CPU time is paired with max(aggregate CPU time, snapshot CPU time) and with the
        // aggregate CPU time.
        return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
    }

    /**
     * Columns come in self/total pairs: an even column reads the self column and an odd one the
     * total column, and column / 2 is the index in the layout of getColumn(TimeAndDistColumn,
     * int). For example, column 5 is total sleeping time (index 2) and column 6 is self
     * interpreted runnable time (index 3). This has to match the append order in
     * getSelfAndTotalSpec.
     */
    public static LongValueColumn getColumn(SelfAndTotalValueStatistic<?, TimeAndDist> statistic, int column) {
        // Parity is taken with a bit mask. Column 8 is even, so it reads the self column at index
        // 4, which is distribution index 1, native interpreter runnable time.
        if ((column & 1) == 0) {
            return getColumn((TimeAndDistColumn)statistic.getSelfColumn(), column / 2);
        } else {
            // Column 31 is odd and 31 / 2 = 15, so it reads the total column's CPU distribution at
            // index 0, interpreter CPU time.
            return getColumn((TimeAndDistColumn)statistic.getTotalColumn(), column / 2);
        }
    }
    
    /**
     * Uses the same parity test and halving as the column method above, so for a given column the
     * entry and the LongValueColumn come from the same half and the same flat index.
     */
    public static ProviderEntry getEntry(int id, int column, SelfAndTotalValueStatistic<?, TimeAndDist> statistic, PerformanceHotspotProvider provider) {
        if ((column & 1) == 0) {
            // The self value is measured against statistic.getTotal(), the same aggregate baseline
            // as the total value, so self and total percentages share one denominator.
            return getEntry(statistic.getSelf(id), column / 2, statistic.getTotal(), provider);
        } else {
            // Column 7 takes this branch: 7 / 2 = 3, so the row's total interpreter runnable time,
            // with the running baseline built from statistic.getTotal().
            return getEntry(statistic.getTotal(id), column / 2, statistic.getTotal(), provider);
        }
    }

    /**
     * The tree variant measures both self and total node values against the whole tree's total.
     */
    public static ProviderEntry getEntry(SelfAndTotalValueTreeNode<?, TimeAndDist> node, int column, ValueTreeBase<?, TimeAndDist, ?> tree, PerformanceHotspotProvider provider) {
        // The row value comes from node itself, so no id is involved; tree.getTotal() is the
        // displayed aggregate for every node of the tree.
        if ((column & 1) == 0) {
            // Column 0 of a node gives its self running time against the tree total's running time
            // and the snapshot running time.
            return getEntry(node.getSelf(), column / 2, tree.getTotal(), provider);
        } else {
            // Column 27 is odd and 27 / 2 = 13, so the node's total runnable distribution is
            // wrapped in a BasicTimeDistributionEntry.
            return getEntry(node.getTotal(), column / 2, tree.getTotal(), provider);
        }
    }

    /**
     * Only columns 0 (runnable time) and 1 (CPU time) exist here, matching the first two indices
     * of getColumn and getEntry. There is no sleeping column, so index 2 and above refer to
     * nothing in this spec.
     */
    public static TypedColumnSpec getSimpleSampleSpec(ResourceName name, String entity) {
        // The default visible sets begin as RunningTime; disableUnneededColumns may append
        // SleepingTime and then exactly one of RunnableTime or CPUTime.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime");
        
        // Both VisibilitySet objects in this spec are built inline, one per column, so column 0
        // belongs only to RunnableTime and column 1 only to CPUTime. No column here carries
        // SleepingTime, a distribution set or a tier 1 set, so of the disables only CPUTime can
        // affect this spec.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Time (Runnable)"),
                I18n._t(TextType.XTOL, "The runnable time consumed by {0}", entity),
                12550,
                ElapsedTime.class,
                "elapsed_time_runnable_nanoseconds",
                new VisibilitySet(
                        "RunnableTime", "Group_3",
                        I18n._t(TextType.XCOL, "Runnable"),
                        "tables/col_running_time.gif",
                        I18n._t(TextType.XTOL, "Runnable time")
                ));
        // Column 1 must stay second to match the CPU time index.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time"),
                I18n._t(TextType.XTOL, "The CPU time consumed by {0}", entity),
                12294,
                ElapsedTime.class,
                "cpu_time_nanoseconds",
                new VisibilitySet(
                        "CPUTime", "Group_3",
                        I18n._t(TextType.XCOL, "CPU Time"),
                        "tables/col_cpu_time.gif",
                        I18n._t(TextType.XTOL, "CPU time")
                ));

        // Column 0 becomes the default sort when CPU time is unavailable, otherwise column 1.
        return disableUnneededColumns(name, spec, new SortOrder(0), new SortOrder(1));
    }
    
    /**
     * Appends 27 columns in exactly the index order read by getColumn and getEntry: 0 runnable
     * time, 1 CPU time, 2 sleeping time, 3-14 runnable distribution, 15-26 CPU distribution. Any
     * change to the append order must be mirrored in those methods.
     */
    public static TypedColumnSpec getSampleSpec(ResourceName name, String entity) {
        // Each VisibilitySet is one object shared by several columns. A column belongs to every
        // set passed to it.
        VisibilitySet runningTime = new VisibilitySet(
                "RunningTime", "Group_1",
                I18n._t(TextType.XCOL, "Running"),
                "tables/col_running_time.gif",
                I18n._t(TextType.XTOL, "Time running (and not sleeping)")
        );
        // sleepingTime holds only column 2. It is disabled when the snapshot config ignores
        // sleeping threads or the session cannot sample sleeping threads.
        VisibilitySet sleepingTime = new VisibilitySet(
                "SleepingTime", "Group_1",
                I18n._t(TextType.XCOL, "Sleeping"),
                "tables/col_sleepingl_time.gif",
                I18n._t(TextType.XTOL, "Time sleeping")
        );
        // Each mode set holds one runnable column and one CPU column; interpreted holds columns 3
        // and 15, so disabling InterpreterTime disables both.
        VisibilitySet interpreted = new VisibilitySet(
                "InterpreterTime", "Group_1",
                I18n._t(TextType.XCOL, "Interpreted"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods interpreted")
        );
        // nativeInterpreted holds columns 4 and 16.
        VisibilitySet nativeInterpreted = new VisibilitySet(
                "NativeInterpreterTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Interpreted"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods interpreted")
        );
        // compiled holds columns 5 and 17. Like the other non-tier mode sets, it is disabled when
        // the session reports no interpreter information.
        VisibilitySet compiled = new VisibilitySet(
                "CompiledTime", "Group_1",
                I18n._t(TextType.XCOL, "Compiled"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods compiled, but not inlined")
        );
        // nativeCompiled holds columns 6 and 18.
        VisibilitySet nativeCompiled = new VisibilitySet(
                "NativeCompiledTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Compiled"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods compiled but not inlined")
        );
        // inlined holds columns 7 and 19.
        VisibilitySet inlined = new VisibilitySet(
                "InlinedTime", "Group_1",
                I18n._t(TextType.XCOL, "Inlined"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native method inlined")
        );
        // nativeInlined holds columns 8 and 20.
        VisibilitySet nativeInlined = new VisibilitySet(
                "NativeInlinedTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Inlined"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods inlined")
        );
        // compTier1 holds columns 9 and 21. The four tier 1 sets are disabled only by the tier
        // information check, not by the interpreter information check.
        VisibilitySet compTier1 = new VisibilitySet(
                "CompiledTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Compiled Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods compiled in tier 1, but not inlined")
        );
        // nativeCompTier1 holds columns 10 and 22.
        VisibilitySet nativeCompTier1 = new VisibilitySet(
                "NativeCompiledTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Native Compiled Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods compiled in tier 1 but not inlined")
        );
        // inlinedTier1 holds columns 11 and 23.
        VisibilitySet inlinedTier1 = new VisibilitySet(
                "InlinedTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Inlined Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native method inlined in tier 1")
        );
        // nativeInlinedTier1 holds columns 12 and 24.
        VisibilitySet nativeInlinedTier1 = new VisibilitySet(
                "NativeInlinedTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Native Inlined Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods inlined in tier 1")
        );
        // basicDist holds columns 13 and 25, whose LongValueColumn lookup yields null.
        VisibilitySet basicDist = new VisibilitySet(
                "BasicDistribution", "Group_1",
                I18n._t(TextType.XCOL, "Basic Distribution"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Basic distribution (interpreted, compiled, native)")
        );
        // detailedDist holds columns 14 and 26.
        VisibilitySet detailedDist = new VisibilitySet(
                "DetailedDistribution", "Group_1",
                I18n._t(TextType.XCOL, "Detailed Distribution"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Detailed distribution")
        );
        // runnableTime holds columns 0 and 3 to 14. It is never disabled; it joins the default
        // visible sets only when CPU time is unsupported.
        VisibilitySet runnableTime = new VisibilitySet(
                "RunnableTime", "Group_3",
                I18n._t(TextType.XCOL, "Runnable"),
                "tables/col_running_time.gif",
                I18n._t(TextType.XTOL, "Runnable time")
        );
        // cpuTime holds columns 1 and 15 to 26 and is disabled when the capabilities' system info
        // reports no CPU time for time-based sampling.
        VisibilitySet cpuTime = new VisibilitySet(
                "CPUTime", "Group_3",
                I18n._t(TextType.XCOL, "CPU Time"),
                "tables/col_cpu_time.gif",
                I18n._t(TextType.XTOL, "CPU time")
        );
        
        // The default visible sets start as "RunningTime", and disableUnneededColumns appends to
        // them.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime");

        // Column 0. 12550 differs from 12294 only in bit 256, the same bit getSelfAndTotalSpec
        // sets on its sortBySelf column. 12294 equals 2 | 0x3000 | 4.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Time (Runnable)"),
                I18n._t(TextType.XTOL, "The runnable time consumed by {0}", entity),
                12550,
                ElapsedTime.class,
                "elapsed_time_runnable_nanoseconds",
                runningTime, runnableTime
        );
        // Column 1 belongs to runningTime like column 0, and to cpuTime. getColumn index 1 and
        // getEntry column 1 read the CPU value against the CPU baseline.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time"),
                I18n._t(TextType.XTOL, "The CPU time consumed by {0}", entity),
                12294,
                ElapsedTime.class,
                "cpu_time_nanoseconds",
                runningTime, cpuTime
        );
        // Column 2. In this spec, sleeping time is the only column without a Group_3 set, so
        // disabling CPUTime or RunnableTime does not hide it.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Time (Sleeping)"),
                I18n._t(TextType.XTOL, "The sleeping time consumed by {0}", entity),
                12294,
                ElapsedTime.class,
                "elapsed_time_sleeping_nanoseconds",
                sleepingTime
        );
        // Column 3 starts the runnable distribution. Columns 3-14 must follow the TimeDist case
        // order 0-11.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The runnable time in the interpreter"),
                12294,
                ElapsedTime.class,
                "time_runnable_interpreted_nanoseconds",
                interpreted, runnableTime
        );
        // Column 4: 4 - 3 = 1, native interpreter time of the runnable distribution.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The runnable time in the interpreter calling native code"),
                12294,
                ElapsedTime.class,
                "time_runnable_native_interpreted_nanoseconds",
                nativeInterpreted, runnableTime
        );
        // Column 5: distribution index 2, compiled time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Compiled)"),
                I18n._t(TextType.XTOL, "The runnable time compiled but not inlined"),
                12294,
                ElapsedTime.class,
                "time_runnable_compiled_nanoseconds",
                compiled, runnableTime
        );
        // Column 6: distribution index 3, native compiled time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The runnable time compiled but not inlined calling native code"),
                12294,
                ElapsedTime.class,
                "time_runnable_native_compiled_nanoseconds",
                nativeCompiled, runnableTime
        );
        // Column 7: distribution index 4, inlined time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Inlined)"),
                I18n._t(TextType.XTOL, "The runnable time inlined"),
                12294,
                ElapsedTime.class,
                "time_runnable_inlined_nanoseconds",
                inlined, runnableTime
        );
        // Column 8: distribution index 5, native inlined time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The runnable time inlined calling native code"),
                12294,
                ElapsedTime.class,
                "time_runnable_native_inlined_nanoseconds",
                nativeInlined, runnableTime
        );
        // Column 9 is the first tier 1 column, distribution index 6. Columns 9 to 12 and 21 to 24
        // are the ones the tier check can disable.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The runnable time compiled in tier 1 but not inlined"),
                12294,
                ElapsedTime.class,
                "time_runnable_compiled_tier_1_nanoseconds",
                compTier1, runnableTime
        );
        // Column 10: distribution index 7.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The runnable time compiled in tier 1 but not inlined calling native code"),
                12294,
                ElapsedTime.class,
                "time_runnable_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, runnableTime
        );
        // Column 11: distribution index 8.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The runnable time inlined in tier 1"),
                12294,
                ElapsedTime.class,
                "time_runnable_inlined_tier_1_nanoseconds",
                inlinedTier1, runnableTime
        );
        // Column 12: distribution index 9, the last runnable column backed by a LongValueColumn.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Runnable Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The runnable time inlined in tier 1 calling native code"),
                12294,
                ElapsedTime.class,
                "time_runnable_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, runnableTime
        );
        // Column 13, with distribution index 10. It has no backing LongValueColumn.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic Runnable Time Distribution"),
                I18n._t(TextType.XTOL, "The basic distribution of the runnable time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_runnable_time_distribution_nanoseconds",
                basicDist, runnableTime
        );
        // Column 14: distribution index 11, the detailed view, also without a backing column; its
        // flags are 2, with neither 0x3000 nor bit 4.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed Runnable Time Distribution"),
                I18n._t(TextType.XTOL, "The detailed distribution of the runnable time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_runnable_time_distribution_nanoseconds",
                detailedDist, runnableTime
        );
        // Column 15 starts the CPU distribution, which getEntry measures against CPU totals.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The CPU time in the interpreter"),
                12294,
                ElapsedTime.class,
                "cpu_time_interpreted_nanoseconds",
                interpreted, cpuTime
        );
        // Column 16: 16 - 15 = 1, native interpreter CPU time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The CPU time in the interpreter calling native code"),
                12294,
                ElapsedTime.class,
                "cpu_time_native_interpreted_nanoseconds",
                nativeInterpreted, cpuTime
        );
        // Column 17: CPU distribution index 2, compiled.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Compiled)"),
                I18n._t(TextType.XTOL, "The CPU time compiled but not inlined"),
                12294,
                ElapsedTime.class,
                "cpu_time_compiled_nanoseconds",
                compiled, cpuTime
        );
        // Column 18: CPU distribution index 3, native compiled.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The CPU time compiled but not inlined calling native code"),
                12294,
                ElapsedTime.class,
                "cpu_time_native_compiled_nanoseconds",
                nativeCompiled, cpuTime
        );
        // Column 19: CPU distribution index 4, inlined.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Inlined)"),
                I18n._t(TextType.XTOL, "The CPU time inlined"),
                12294,
                ElapsedTime.class,
                "cpu_time_inlined_nanoseconds",
                inlined, cpuTime
        );
        // Column 20: CPU distribution index 5, native inlined.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The CPU time inlined calling native code"),
                12294,
                ElapsedTime.class,
                "cpu_time_native_inlined_nanoseconds",
                nativeInlined, cpuTime
        );
        // Column 21: CPU distribution index 6, the first CPU tier 1 column.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The CPU time compiled in tier 1 but not inlined"),
                12294,
                ElapsedTime.class,
                "cpu_time_compiled_tier_1_nanoseconds",
                compTier1, cpuTime
        );
        // Column 22: CPU distribution index 7.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The CPU time compiled in tier 1 but not inlined calling native code"),
                12294,
                ElapsedTime.class,
                "cpu_time_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, cpuTime
        );
        // Column 23: CPU distribution index 8.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The CPU time inlined in tier 1"),
                12294,
                ElapsedTime.class,
                "cpu_time_inlined_tier_1_nanoseconds",
                inlinedTier1, cpuTime
        );
        // Column 24: CPU distribution index 9, the last CPU column backed by a LongValueColumn.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "CPU Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The CPU time inlined in tier 1 calling native code"),
                12294,
                ElapsedTime.class,
                "cpu_time_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, cpuTime
        );
        // Column 25: CPU distribution index 10, the basic view, for which getColumn yields null.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The basic distribution of the CPU time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_cpu_time_distribution_nanoseconds",
                basicDist, cpuTime
        );
        // Column 26, the last index getColumn(TimeAndDistColumn, int) maps to a real case.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The detailed distribution of the CPU time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_cpu_time_distribution_nanoseconds",
                detailedDist, cpuTime
        );

        // The runnable sort is column 0 and the CPU sort column 1, so with CPU time supported this
        // table sorts by CPU Time by default.
        return disableUnneededColumns(name, spec, new SortOrder(0), new SortOrder(1));
    }

    /**
     * Builds 54 columns as 27 self/total pairs. Self is always the even column and total the odd
     * one. Pair k holds index k of the getColumn/getEntry layout: pairs 0-2 are runnable, CPU and
     * sleeping time, pairs 3-14 the runnable distribution, and pairs 15-26 the CPU distribution.
     * Reordering or dropping an append shifts every later column away from the value it shows.
     */
    public static TypedColumnSpec getSelfAndTotalSpec(ResourceName name, String entity, boolean pluralEntity, boolean sortBySelf, SumBehavior sumBehavior) {
        // The self and total bases differ only in bit 0x8000. sumBehavior adds bit 4 to each
        // independently, so SUM_SELF is 0xb000 or 0xb004 and SUM_TOTAL is 0x3000 or 0x3004.
        final int SUM_SELF = 0xb000 | (sumBehavior.sumSelf() ? 4 : 0);
        // With sumTotal() true, 2 | SUM_TOTAL is 0x3006, which is 12294, the flag value of
        // getSampleSpec's ElapsedTime columns after column 0.
        final int SUM_TOTAL = 0x3000 | (sumBehavior.sumTotal() ? 4 : 0);
        // runningTime holds columns 0 to 3, the runnable and CPU pairs. It is named in the initial
        // defaults and never disabled.
        VisibilitySet runningTime = new VisibilitySet(
                "RunningTime", "Group_1",
                I18n._t(TextType.XCOL, "Running"),
                "tables/col_running_time.gif",
                I18n._t(TextType.XTOL, "Time running (and not sleeping)")
        );
        // sleepingTime holds only columns 4 and 5.
        VisibilitySet sleepingTime = new VisibilitySet(
                "SleepingTime", "Group_1",
                I18n._t(TextType.XCOL, "Sleeping"),
                "tables/col_sleepingl_time.gif",
                I18n._t(TextType.XTOL, "Time sleeping")
        );
        // Each mode set holds two pairs, one per block: interpreted holds columns 6, 7, 30 and 31,
        // so one disable covers self and total in both blocks.
        VisibilitySet interpreted = new VisibilitySet(
                "InterpreterTime", "Group_1",
                I18n._t(TextType.XCOL, "Interpreted"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods interpreted")
        );
        // nativeInterpreted holds columns 8, 9, 32 and 33.
        VisibilitySet nativeInterpreted = new VisibilitySet(
                "NativeInterpreterTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Interpreted"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods interpreted")
        );
        // compiled holds columns 10, 11, 34 and 35.
        VisibilitySet compiled = new VisibilitySet(
                "CompiledTime", "Group_1",
                I18n._t(TextType.XCOL, "Compiled"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods compiled, but not inlined")
        );
        // nativeCompiled holds columns 12, 13, 36 and 37.
        VisibilitySet nativeCompiled = new VisibilitySet(
                "NativeCompiledTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Compiled"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods compiled but not inlined")
        );
        // inlined holds columns 14, 15, 38 and 39.
        VisibilitySet inlined = new VisibilitySet(
                "InlinedTime", "Group_1",
                I18n._t(TextType.XCOL, "Inlined"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native method inlined")
        );
        // nativeInlined holds columns 16, 17, 40 and 41.
        VisibilitySet nativeInlined = new VisibilitySet(
                "NativeInlinedTime", "Group_1",
                I18n._t(TextType.XCOL, "Native Inlined"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods inlined")
        );
        // compTier1 holds columns 18, 19, 42 and 43, which only the tier information check
        // disables.
        VisibilitySet compTier1 = new VisibilitySet(
                "CompiledTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Compiled Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native methods compiled in tier 1, but not inlined")
        );
        // nativeCompTier1 holds columns 20, 21, 44 and 45.
        VisibilitySet nativeCompTier1 = new VisibilitySet(
                "NativeCompiledTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Native Compiled Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods compiled in tier 1 but not inlined")
        );
        // inlinedTier1 holds columns 22, 23, 46 and 47.
        VisibilitySet inlinedTier1 = new VisibilitySet(
                "InlinedTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Inlined Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running non-native method inlined in tier 1")
        );
        // nativeInlinedTier1 holds columns 24, 25, 48 and 49.
        VisibilitySet nativeInlinedTier1 = new VisibilitySet(
                "NativeInlinedTier1Time", "Group_1",
                I18n._t(TextType.XCOL, "Native Inlined Tier 1"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Time running native methods inlined in tier 1")
        );
        // basicDist holds columns 26, 27, 50 and 51.
        VisibilitySet basicDist = new VisibilitySet(
                "BasicDistribution", "Group_1",
                I18n._t(TextType.XCOL, "Basic Distribution"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Basic distribution (interpreted, compiled, native)")
        );
        // detailedDist holds columns 28, 29, 52 and 53.
        VisibilitySet detailedDist = new VisibilitySet(
                "DetailedDistribution", "Group_1",
                I18n._t(TextType.XCOL, "Detailed Distribution"),
                "tables/col_time.gif",
                I18n._t(TextType.XTOL, "Detailed distribution")
        );
        // self holds every even column from 0 to 52. Self and Total are in the initial defaults,
        // and disableUnneededColumns never disables either of them.
        VisibilitySet self = new VisibilitySet(
                "Self", "Group_2",
                I18n._t(TextType.XCOL, "Self"),
                "tables/col_self_time.gif",
                I18n._t(TextType.XTOL, "Self time")
        );
        // total holds every odd column from 1 to 53.
        VisibilitySet total = new VisibilitySet(
                "Total", "Group_2",
                I18n._t(TextType.XCOL, "Total"),
                "tables/col_total_time.gif",
                I18n._t(TextType.XTOL, "Total time")
        );
        // runnableTime holds columns 0, 1, 4, 5 and 6 to 29.
        VisibilitySet runnableTime = new VisibilitySet(
                "RunnableTime", "Group_3",
                I18n._t(TextType.XCOL, "Runnable"),
                "tables/col_running_time.gif",
                I18n._t(TextType.XTOL, "Runnable time")
        );
        // cpuTime holds columns 2 to 5 and 30 to 53, so disabling CPUTime leaves the runnable pair
        // and the runnable distribution enabled.
        VisibilitySet cpuTime = new VisibilitySet(
                "CPUTime", "Group_3",
                I18n._t(TextType.XCOL, "CPU Time"),
                "tables/col_cpu_time.gif",
                I18n._t(TextType.XTOL, "CPU time")
        );
        
        // The initial defaults name Self and Total as well, and every column of this spec belongs
        // to one of those two sets.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime|Self|Total");
        
        // Column 0. Bit 256 goes on exactly one of columns 0 and 1, chosen by sortBySelf. With
        // sumSelf and sortBySelf both set, the flags are 2 | 0xb004 | 256 = 0xb106.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Time (Runnable)"),
                I18n._n(
                        "The runnable time {0} was top on stack",
                        "The runnable time {0} were top on stack",
                        (pluralEntity ? 100 : 1), 
                        entity
                ),
                2 | SUM_SELF | (sortBySelf ? 256 : 0),
                ElapsedTime.class,
                "self_elapsed_time_runnable_nanoseconds",
                runningTime, self, runnableTime
        );
        // Column 1 flags: with sortBySelf false and sumTotal() true this is 2 | 0x3004 | 256 =
        // 0x3106, which equals 12550, the flag value of column 0 in getSampleSpec.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Time (Runnable)"), 
                I18n._n(
                        "The runnable time {0} was on the stack",
                        "The runnable time {0} were on the stack",
                        (pluralEntity ? 100 : 1),
                        entity
                ),
                2 | SUM_TOTAL | (sortBySelf ? 0 : 256),
                ElapsedTime.class,
                "total_elapsed_time_runnable_nanoseconds",
                runningTime, total, runnableTime
        );
        // Columns 2 and 3 are the CPU pair. They never carry bit 256, which is reserved for the
        // runnable pair chosen by sortBySelf.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time"),
                I18n._n(
                        "The CPU time {0} was top on stack",
                        "The CPU time {0} were top on stack",
                        (pluralEntity ? 100 : 1),
                        entity
                ),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_nanoseconds",
                runningTime, self, cpuTime
        );
        // Column 3 reads flat index 1 on the total side and is measured against the aggregate
        // total's CPU time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time"),
                I18n._n(
                        "The CPU time {0} was on the stack",
                        "The CPU time {0} were on the stack",
                        (pluralEntity ? 100 : 1),
                        entity
                ),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_nanoseconds",
                runningTime, total, cpuTime
        );
        // Columns 4 and 5. Unlike every other column in this spec, the sleeping pair belongs to
        // both Group_3 sets, runnableTime and cpuTime.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Time (Sleeping)"),
                I18n._n(
                        "The sleeping time {0} was top on stack",
                        "The sleeping time {0} were top on stack",
                        (pluralEntity ? 100 : 1),
                        entity
                ),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_elapsed_time_sleeping_nanoseconds",
                sleepingTime, self, runnableTime, cpuTime
        );
        // Column 5 shares sleepingTime with column 4, so the pair is disabled together when
        // SleepingTime is.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Time (Sleeping)"),
                I18n._n(
                        "The sleeping time {0} was on the stack",
                        "The sleeping time {0} were on the stack",
                        (pluralEntity ? 100 : 1),
                        entity
                ),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_elapsed_time_sleeping_nanoseconds",
                sleepingTime, total, runnableTime, cpuTime
        );
        // Column 6 is pair 3, the first value of the runnable distribution. The pair order from
        // here to column 29 follows the TimeDist index order 0-11.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The self runnable time in the interpreter"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_interpreted_nanoseconds",
                interpreted, self, runnableTime
        );
        // Column 7, total half of pair 3: the total column's runnable distribution at index 0,
        // interpreter time.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The total runnable time in the interpreter"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_interpreted_nanoseconds",
                interpreted, total, runnableTime
        );
        // Column 8, self half of pair 4, distribution index 1.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The self runnable time in the interpreter calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_native_interpreted_nanoseconds",
                nativeInterpreted, self, runnableTime
        );
        // Column 9, total half of pair 4.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The total runnable time in the interpreter calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_native_interpreted_nanoseconds",
                nativeInterpreted, total, runnableTime
        );
        // Column 10, self half of pair 5, distribution index 2.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Compiled)"),
                I18n._t(TextType.XTOL, "The self runnable time compiled but not inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_compiled_nanoseconds",
                compiled, self, runnableTime
        );
        // Column 11, total half of pair 5.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Compiled)"),
                I18n._t(TextType.XTOL, "The total runnable time compiled but not inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_compiled_nanoseconds",
                compiled, total, runnableTime
        );
        // Column 12, self half of pair 6, distribution index 3.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The self runnable time compiled but not inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_native_compiled_nanoseconds",
                nativeCompiled, self, runnableTime
        );
        // Column 13, total half of pair 6.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The total runnable time compiled but not inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_native_compiled_nanoseconds",
                nativeCompiled, total, runnableTime
        );
        // Column 14, self half of pair 7, distribution index 4.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Inlined)"),
                I18n._t(TextType.XTOL, "The self runnable time inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_inlined_nanoseconds",
                inlined, self, runnableTime
        );
        // Column 15, total half of pair 7.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Inlined)"),
                I18n._t(TextType.XTOL, "The total runnable time inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_inlined_nanoseconds",
                inlined, total, runnableTime
        );
        // Column 16, self half of pair 8, distribution index 5.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The self runnable time inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_native_inlined_nanoseconds",
                nativeInlined, self, runnableTime
        );
        // Column 17, total half of pair 8.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The total runnable time inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_native_inlined_nanoseconds",
                nativeInlined, total, runnableTime
        );
        // Column 18, self half of pair 9, distribution index 6, the first runnable tier 1 column.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The self runnable time compiled in tier 1 but not inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_compiled_tier_1_nanoseconds",
                compTier1, self, runnableTime
        );
        // Column 19, total half of pair 9.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The total runnable time compiled in tier 1 but not inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_compiled_tier_1_nanoseconds",
                compTier1, total, runnableTime
        );
        // Column 20, self half of pair 10, distribution index 7.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The self runnable time compiled in tier 1 but not inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, self, runnableTime
        );
        // Column 21, total half of pair 10.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The total runnable time compiled in tier 1 but not inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, total, runnableTime
        );
        // Column 22, self half of pair 11, distribution index 8.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The self runnable time inlined in tier 1"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_inlined_tier_1_nanoseconds",
                inlinedTier1, self, runnableTime
        );
        // Column 23, total half of pair 11.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The total runnable time inlined in tier 1"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_inlined_tier_1_nanoseconds",
                inlinedTier1, total, runnableTime
        );
        // Column 24, self half of pair 12, distribution index 9.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self Runnable Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The self runnable time inlined in tier 1 calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_time_runnable_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, self, runnableTime
        );
        // Column 25, total half of pair 12, closes the runnable columns that have a backing
        // LongValueColumn.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total Runnable Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The total runnable time inlined in tier 1 calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_time_runnable_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, total, runnableTime
        );
        // Columns 26-29 hold the distribution entries. getColumn returns null for them, and their
        // flags carry neither the sum bits nor bit 256.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic Self Runnable Distribution"),
                I18n._t(TextType.XTOL, "The basic self distribution of the runnable time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_self_runnable_time_distribution_nanoseconds",
                basicDist, self, runnableTime
        );
        // Column 27, total half of pair 13: getEntry wraps the total value's runnable TimeDist in
        // a BasicTimeDistributionEntry.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic Total Runnable Distribution"),
                I18n._t(TextType.XTOL, "The basic total distribution of the runnable time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_total_runnable_time_distribution_nanoseconds",
                basicDist, total, runnableTime
        );
        // Column 28, self half of pair 14, distribution index 11.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed Self Runnable Distribution"),
                I18n._t(TextType.XTOL, "The detailed self distribution of the runnable time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_self_runnable_time_distribution_nanoseconds",
                detailedDist, self, runnableTime
        );
        // Column 29 ends the runnable block; the next column is pair 15.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed Total Runnable Distribution"),
                I18n._t(TextType.XTOL, "The detailed total distribution of the runnable time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_total_runnable_time_distribution_nanoseconds",
                detailedDist, total, runnableTime
        );
        // Column 30 is pair 15, where the CPU distribution starts. Its pair order repeats the
        // runnable distribution block.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The self CPU time in the interpreter"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_interpreted_nanoseconds",
                interpreted, self, cpuTime
        );
        // Column 31, total half of pair 15: interpreter CPU time against the CPU baseline.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Interpreted)"),
                I18n._t(TextType.XTOL, "The total CPU time in the interpreter"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_interpreted_nanoseconds",
                interpreted, total, cpuTime
        );
        // Column 32, self half of pair 16, CPU distribution index 1.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The self CPU time in the interpreter calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_native_interpreted_nanoseconds",
                nativeInterpreted, self, cpuTime
        );
        // Column 33, total half of pair 16.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Native Interpreted)"),
                I18n._t(TextType.XTOL, "The total CPU time in the interpreter calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_native_interpreted_nanoseconds",
                nativeInterpreted, total, cpuTime
        );
        // Column 34, self half of pair 17, CPU distribution index 2.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Compiled)"),
                I18n._t(TextType.XTOL, "The self CPU time compiled but not inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_compiled_nanoseconds",
                compiled, self, cpuTime
        );
        // Column 35, total half of pair 17.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Compiled)"),
                I18n._t(TextType.XTOL, "The total CPU time compiled but not inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_compiled_nanoseconds",
                compiled, total, cpuTime
        );
        // Column 36, self half of pair 18, CPU distribution index 3.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The self CPU time compiled but not inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_native_compiled_nanoseconds",
                nativeCompiled, self, cpuTime
        );
        // Column 37, total half of pair 18.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Native Compiled)"),
                I18n._t(TextType.XTOL, "The total CPU time compiled but not inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_native_compiled_nanoseconds",
                nativeCompiled, total, cpuTime
        );
        // Column 38, self half of pair 19, CPU distribution index 4.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Inlined)"),
                I18n._t(TextType.XTOL, "The self CPU time inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_inlined_nanoseconds",
                inlined, self, cpuTime
        );
        // Column 39, total half of pair 19.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Inlined)"),
                I18n._t(TextType.XTOL, "The total CPU time inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_inlined_nanoseconds",
                inlined, total, cpuTime
        );
        // Column 40, self half of pair 20, CPU distribution index 5.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The self CPU time inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_native_inlined_nanoseconds",
                nativeInlined, self, cpuTime
        );
        // Column 41, total half of pair 20.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Native Inlined)"),
                I18n._t(TextType.XTOL, "The total CPU time inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_native_inlined_nanoseconds",
                nativeInlined, total, cpuTime
        );
        // Column 42, self half of pair 21, CPU distribution index 6, the first CPU tier 1 column.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The self CPU time compiled in tier 1 but not inlined"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_compiled_tier_1_nanoseconds",
                compTier1, self, cpuTime
        );
        // Column 43, total half of pair 21.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The total CPU time compiled in tier 1 but not inlined"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_compiled_tier_1_nanoseconds",
                compTier1, total, cpuTime
        );
        // Column 44, self half of pair 22, CPU distribution index 7.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The self CPU time compiled in tier 1 but not inlined calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, self, cpuTime
        );
        // Column 45, total half of pair 22.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Native Compiled Tier 1)"),
                I18n._t(TextType.XTOL, "The total CPU time compiled in tier 1 but not inlined calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_native_compiled_tier_1_nanoseconds",
                nativeCompTier1, total, cpuTime
        );
        // Column 46, self half of pair 23, CPU distribution index 8.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The self CPU time inlined in tier 1"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_inlined_tier_1_nanoseconds",
                inlinedTier1, self, cpuTime
        );
        // Column 47, total half of pair 23.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The total CPU time inlined in tier 1"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_inlined_tier_1_nanoseconds",
                inlinedTier1, total, cpuTime
        );
        // Column 48, self half of pair 24, CPU distribution index 9.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Self CPU Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The self CPU time inlined in tier 1 calling native code"),
                2 | SUM_SELF,
                ElapsedTime.class,
                "self_cpu_time_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, self, cpuTime
        );
        // Column 49, total half of pair 24, the last CPU column backed by a LongValueColumn.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Total CPU Time (Native Inlined Tier 1)"),
                I18n._t(TextType.XTOL, "The total CPU time inlined in tier 1 calling native code"),
                2 | SUM_TOTAL,
                ElapsedTime.class,
                "total_cpu_time_native_inlined_tier_1_nanoseconds",
                nativeInlinedTier1, total, cpuTime
        );
        // Column 50, self half of pair 25, CPU distribution index 10, the basic view, with flags
        // 2.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic Self CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The basic self distribution of the CPU time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_self_cpu_time_distribution_nanoseconds",
                basicDist, self, cpuTime
        );
        // Column 51, total half of pair 25.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Basic Total CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The basic total distribution of the CPU time"),
                2,
                BasicTimeDistributionEntry.class,
                "basic_total_cpu_time_distribution_nanoseconds",
                basicDist, total, cpuTime
        );
        // Column 52, self half of pair 26, CPU distribution index 11.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed Self CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The detailed self distribution of the CPU time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_self_cpu_time_distribution_nanoseconds",
                detailedDist, self, cpuTime
        );
        // Column 53, the last of the 54: 53 / 2 = 26, the highest index the layout maps to a real
        // case.
        spec.appendColumn(
                I18n._t(TextType.XCOL, "Detailed Total CPU Time Distribution"),
                I18n._t(TextType.XTOL, "The detailed total distribution of the CPU time"),
                2,
                DetailedTimeDistributionEntry.class,
                "detailed_total_cpu_time_distribution_nanoseconds",
                detailedDist, total, cpuTime
        );

        // sortBySelf picks the self columns (0 runnable, 2 CPU) or the total columns (1, 3).
        // disableUnneededColumns then uses whichever of the two the CPU capability allows.
        return disableUnneededColumns(name, spec, new SortOrder(sortBySelf ? 0 : 1), new SortOrder(sortBySelf ?  2 : 3));
    }

    /**
     * Disables visibility sets the session or snapshot cannot fill, extends the default visible
     * sets, and picks the default sort. The set names must match those passed to VisibilitySet in
     * the spec builders, or nothing is disabled. The spec is changed in place.
     */
    private static TypedColumnSpec disableUnneededColumns(ResourceName name, TypedColumnSpec spec, SortOrder runnable, SortOrder cpuTime) {
        // The snapshot for name is assumed to be a PerformanceHotspotSnapshot. Any other type
        // fails here with a ClassCastException.
        PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
        // Capabilities come from the session of name, so the same builder can disable different
        // sets for different sessions.
        ProfilingCapabilities capabilities = name.getSession().getCapabilities();
        // Sleeping support is one input to ignoreSleepingThreads below, which drives both the
        // SleepingTime disable and the SleepingTime default.
        boolean sleepingThreadSupport = capabilities.hasSleepingThreadSupportInTimeBasedSampling();
        // Sleeping columns are hidden when the snapshot config ignores sleeping threads, and also
        // whenever the session lacks support, whatever the config says.
        boolean ignoreSleepingThreads = snapshot.getConfig().ignoreSleepingThreads() || !sleepingThreadSupport;
        // Without interpreter information the six non-tier mode sets and both distribution sets
        // are disabled.
        boolean hasDistribution = capabilities.hasInterpreterInformationInTBS();
        // hasCpuTime decides which of the two SortOrder arguments becomes the default sort.
        boolean hasCpuTime = capabilities.getSystemInfo().tbsSupportsCpuTime();
        // Tier information is read from the session's system info, while CPU time support comes
        // from the capabilities' system info.
        boolean hasTier1Info = name.getSession().getSystemInfo().tbsSupportsTierInformation();
        
        // Disabling SleepingTime covers column 2 of getSampleSpec and columns 4 and 5 of
        // getSelfAndTotalSpec; getSimpleSampleSpec has no such column.
        if (ignoreSleepingThreads) {
            spec.disableVisibilitySets("SleepingTime");
        }
        
        if (!hasDistribution) {
            // Only the non-tier distribution sets are listed. The four tier 1 sets stay enabled
            // here and depend on hasTier1Info alone.
            spec.disableVisibilitySets("InterpreterTime|NativeInterpreterTime|CompiledTime|NativeCompiledTime|InlinedTime|NativeInlinedTime|BasicDistribution|DetailedDistribution");
        }

        // SleepingTime is added to the defaults exactly when it was not disabled above, because
        // both checks read the same flag.
        if (!ignoreSleepingThreads) {
            // Appends to the default the spec was created with. For example, "RunningTime" becomes
            // "RunningTime|SleepingTime".
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|SleepingTime");
        }
        
        // Exactly one of RunnableTime and CPUTime is added to the defaults. With CPU time,
        // RunnableTime stays enabled but is not shown by default. A typical result is
        // "RunningTime|Self|Total|SleepingTime|CPUTime".
        if (!hasCpuTime) {
            // CPUTime covers column 1 of the simple spec, columns 1 and 15 to 26 of getSampleSpec,
            // and columns 2 to 5 and 30 to 53 of getSelfAndTotalSpec.
            spec.disableVisibilitySets("CPUTime");
            // RunnableTime is appended after any SleepingTime, so getSampleSpec with sleeping
            // threads kept ends with the defaults RunningTime|SleepingTime|RunnableTime.
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|RunnableTime");
            // The caller's SortOrder for the runnable column is used because the CPU column is
            // disabled.
            spec.setDefaultSortOrder(runnable);
        } else {
            // For getSimpleSampleSpec with sleeping threads ignored this gives
            // RunningTime|CPUTime.
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|CPUTime");
            // For getSelfAndTotalSpec with sortBySelf true this is column 2, Self CPU Time; with
            // it false, column 3.
            spec.setDefaultSortOrder(cpuTime);
        }

        // The tier sets are checked last and on their own, so a session with interpreter
        // information but no tier information keeps the six non-tier modes and both distributions
        // enabled.
        if (!hasTier1Info) {
            spec.disableVisibilitySets("CompiledTier1Time|NativeCompiledTier1Time|InlinedTier1Time|NativeInlinedTier1Time");
        }
        
        // The same spec instance is returned after being changed in place.
        return spec;
    }
}
