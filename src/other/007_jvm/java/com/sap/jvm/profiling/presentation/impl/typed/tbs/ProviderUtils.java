/*
 * Maps flat column indices of time-based sampling tables to snapshot value columns and display
 * entries, and builds the column specs that use those indices. The spec builders append columns in
 * the order the index decoders expect: running, CPU and sleeping time, then twelve runnable-time
 * distribution slots, then twelve CPU-time distribution slots. Self/total tables interleave a self
 * column and a total column for each of these. The public getColumn and getEntry overloads pick
 * the TimeAndDist value for a row (plain, self, total or tree node) and pass it, with the
 * reference totals, to private decoders that split the index. Each spec builder ends in
 * disableUnneededColumns, which reads the snapshot and session capabilities to hide unsupported
 * visibility sets and to choose the default visible sets and sort order.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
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
 * Helper methods to extract columns and entries for time-based sampling data.
 */
public class ProviderUtils {

    /**
     * Get the column for the given index.
     *
     * @param column The column container.
     * @param columnIndex The column index.
     * @return The column for the given index.
     */
    private static LongValueColumn getColumn(TimeAndDistColumn column, int columnIndex) {
        // Index layout for a TimeAndDist: 0 is running time, 1 CPU time and 2 sleeping time. 3 to
        // 14 are the twelve slots of the running-time distribution, and 15 to 26 are the same
        // twelve slots of the CPU-time distribution. This layout must stay in step with the
        // private getEntry for TimeAndDist and with the column order appended by getSampleSpec.
        if (columnIndex == 0) {
            return column.getTimeColumn();
        } else if (columnIndex == 1) {
            return column.getCpuTimeColumn();
        } else if (columnIndex == 2) {
            return column.getSleepingTimeColumn();
        } else if (columnIndex < 15) {
            return getColumn(column.getTimeDistributionColumn(), columnIndex - 3);
        } else {
            // Subtracting 15 rebases onto the same TimeDist switch for the CPU distribution. For
            // example, index 20 becomes 5, the native inlined CPU time column. Any index above 26
            // lands past 11 and falls into that switch's default branch.
            return getColumn(column.getCpuTimeDistributionColumn(), columnIndex - 15);
        }
    }

    /**
     * Get the column for the given index.
     *
     * @param column The column container.
     * @param columnIndex The column index.
     * @return The column for the given index.
     */
    private static LongValueColumn getColumn(TimeDistColumn column, int columnIndex) {
        // Slot order 0 to 11 must match the switch in the private getEntry for TimeDist. Slot i
        // here and case i there must describe the same kind of time, or a column's values and its
        // displayed entries will disagree.
        switch(columnIndex) {
        case 0: return column.getInterpreterTimeColumn();
        case 1: return column.getNativeInterpreterTimeColumn();
        case 2: return column.getCompiledTimeColumn();
        case 3: return column.getNativeCompiledTimeColumn();
        case 4: return column.getInlinedTimeColumn();
        case 5: return column.getNativeInlinedTimeColumn();
        case 6: return column.getCompiledTier1TimeColumn();
        case 7: return column.getNativeCompiledTier1TimeColumn();
        case 8: return column.getInlinedTier1TimeColumn();
        case 9: return column.getNativeInlinedTier1TimeColumn();
        // Slots 10 and 11 are the basic and detailed distribution columns. They have no single
        // long column of their own, because getEntry builds their entries from the whole TimeDist.
        // Callers of getColumn therefore receive null for indices 13, 14, 25 and 26 of a
        // TimeAndDist.
        case 10: return null;
        case 11: return null;
        // With assertions off, an index outside 0 to 11 quietly yields null instead of failing.
        default: assert(false); return null;
        }
    }

    /**
     * Get the entry for the given index and the given containers.
     *
     * @param dist The time data container.
     * @param column The column index.
     * @param totalRunningTime The total running time.
     * @param displayedRunningTime The running time of the displayed profile.
     * @return The entry for the given index and the given containers.
     */
    private static ProviderEntry getEntry(TimeDist dist, int column, long totalRunningTime, long displayedRunningTime) {
        // Every ElapsedTime case receives the same pair of reference totals from the caller. Only
        // the measured value changes: slot 0 uses the interpreter time, slot 4 the inlined time,
        // and so on.
        switch(column) {
        case 0: return new ElapsedTime(dist.getInterpreterTime(), totalRunningTime, displayedRunningTime);
        case 1: return new ElapsedTime(dist.getNativeInterpreterTime(), totalRunningTime, displayedRunningTime);
        case 2: return new ElapsedTime(dist.getCompiledTime(), totalRunningTime, displayedRunningTime);
        case 3: return new ElapsedTime(dist.getNativeCompiledTime(), totalRunningTime, displayedRunningTime);
        case 4: return new ElapsedTime(dist.getInlinedTime(), totalRunningTime, displayedRunningTime);
        case 5: return new ElapsedTime(dist.getNativeInlinedTime(), totalRunningTime, displayedRunningTime);
        case 6: return new ElapsedTime(dist.getCompiledTier1Time(), totalRunningTime, displayedRunningTime);
        case 7: return new ElapsedTime(dist.getNativeCompiledTier1Time(), totalRunningTime, displayedRunningTime);
        case 8: return new ElapsedTime(dist.getInlinedTier1Time(), totalRunningTime, displayedRunningTime);
        case 9: return new ElapsedTime(dist.getNativeInlinedTier1Time(), totalRunningTime, displayedRunningTime);
        // The distribution entries take the whole TimeDist and ignore both totals, so the
        // running-versus-CPU reference only affects the ElapsedTime slots.
        case 10: return new BasicTimeDistributionEntry(dist);
        case 11: return new DetailedTimeDistributionEntry(dist);
        default: assert(false); return null;
        }
    }

    /**
     * Get the entry for the given index and the given containers.
     *
     * @param time The time data container.
     * @param column The column index.
     * @param total The total time (needed for running time).
     * @param provider The performance hotspot provider.
     * @return The entry for the given index and the given containers.
     */
    private static ProviderEntry getEntry(TimeAndDist time, int column, TimeAndDist total, PerformanceHotspotProvider provider) {
        // Each branch takes its "displayed" reference from the table-wide total of the same kind.
        // The overall reference is the larger of that value and the snapshot-wide figure the
        // provider reports. The row value from time is then wrapped with both references.
        if (column == 0) {
            long displayedRunning = total.getTime();
            // Math.max keeps the overall reference from ever being below the displayed one. For
            // example, with a displayed total of 800 and a snapshot running time of 1000, the
            // entry gets 1000 and 800. If the provider reported only 500, both references would be
            // 800.
            long totalRunningTime = Math.max(displayedRunning, provider.getSnapshotRunningTime());
            return new ElapsedTime(time.getTime(), totalRunningTime, displayedRunning);
        } else if (column == 1) {
            long displayedCpu = total.getCpuTime();
            long totalCpuTime = Math.max(displayedCpu, provider.getSnapshotCpuTime());
            return new ElapsedTime(time.getCpuTime(), totalCpuTime, displayedCpu);
        } else if (column == 2) {
            // Sleeping time is measured against sleeping totals, never against running time, so
            // its share is relative to all sleeping time only.
            long displayedSleeping = total.getSleepingTime();
            long totalSleepingTime = Math.max(displayedSleeping, provider.getSnapshotSleepingTime());
            return new ElapsedTime(time.getSleepingTime(), totalSleepingTime, displayedSleeping);
        } else if (column < 15) {
            // Running-time distribution slots (3 to 14) share the running-time references with
            // column 0, so their shares are comparable with the plain running time.
            long displayedRunning = total.getTime();
            long totalRunningTime = Math.max(displayedRunning, provider.getSnapshotRunningTime());
            return getEntry(time.getTimeDistribution(), column - 3, totalRunningTime, displayedRunning);
        } else {
            // CPU distribution slots (15 to 26) use the CPU references, matching column 1.
            long displayedCpu = total.getCpuTime();
            long totalCpuTime = Math.max(displayedCpu, provider.getSnapshotCpuTime());
            return getEntry(time.getCpuTimeDistribution(), column - 15, totalCpuTime, displayedCpu);
        }
    }

    /**
     * Get the column for the given index.
     *
     * @param statistic The statistics container.
     * @param column The column index.
     * @return The column at the given index.
     */
    public static LongValueColumn getColumn(ValueStatistic<?, TimeAndDist> statistic, int column) {
        // The statistic's value column must really be a TimeAndDistColumn, or the cast throws
        // ClassCastException. The column argument uses the 0 to 26 layout directly, with no
        // self/total interleaving.
        return getColumn((TimeAndDistColumn)statistic.getValueColumn(), column);
    }

    /**
     * Get the entry for the given parameters.
     *
     * @param id The entry id.
     * @param column The column index.
     * @param statistic The statistics container.
     * @param provider The performance hotspot provider.
     * @return The entry for the given id and index.
     */
    public static ProviderEntry getEntry(int id, int column, ValueStatistic<?, TimeAndDist> statistic, PerformanceHotspotProvider provider) {
        // The row comes from getValue(id), while the no-argument getValue() supplies the
        // statistic-wide total used as the displayed reference for every row.
        return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
    }

    /**
     * Get the column for the given index.
     *
     * @param statistic The statistics container.
     * @param column The column index.
     * @return The column at the given index.
     */
    public static LongValueColumn getColumn(SelfAndTotalValueStatistic<?, TimeAndDist> statistic, int column) {
        // Self/total tables interleave columns: even indices read the self column and odd ones
        // read the total column, and halving gives the 0 to 26 layout. For example, column 7 is
        // odd, so it is the total column at index 3, the total interpreted running time.
        if ((column & 0x1) == 0) {
            // Integer division drops the self/total bit, so columns 6 and 7 both decode to index
            // 3.
            return getColumn((TimeAndDistColumn)statistic.getSelfColumn(), column/2);
        } else {
            return getColumn((TimeAndDistColumn)statistic.getTotalColumn(), column/2);
        }
    }

    /**
     * Get the entry for the given parameters.
     *
     * @param id The entry id.
     * @param column The column index.
     * @param statistic The statistics container.
     * @param provider The performance hotspot provider.
     * @return The entry for the given id and index.
     */
    public static ProviderEntry getEntry(int id, int column, SelfAndTotalValueStatistic<?, TimeAndDist> statistic, PerformanceHotspotProvider provider) {
        // Both the self and the total row are measured against statistic.getTotal(), so self and
        // total entries for the same row share one reference and their percentages are directly
        // comparable.
        if ((column & 0x1) == 0) {
            return getEntry(statistic.getSelf(id), column/2, statistic.getTotal(), provider);
        } else {
            return getEntry(statistic.getTotal(id), column/2, statistic.getTotal(), provider);
        }
    }

    /**
     * Get the entry for the given parameters.
     *
     * @param node The tree node.
     * @param column The column index.
     * @param tree The tree.
     * @param provider The performance hotspot provider.
     * @return The entry for the given node and index.
     */
    public static ProviderEntry getEntry(SelfAndTotalValueTreeNode<?, TimeAndDist> node, int column, ValueTreeBase<?, TimeAndDist, ?> tree, PerformanceHotspotProvider provider) {
        // Tree nodes follow the same even/odd rule. The reference total comes from the whole tree
        // rather than from the node's parent, so percentages are relative to the full tree.
        if ((column & 0x1) == 0) {
            return getEntry(node.getSelf(), column/2, tree.getTotal(), provider);
        } else {
            return getEntry(node.getTotal(), column/2, tree.getTotal(), provider);
        }
    }

    /**
     * Get the column spec for simple time-based sampling data.
     *
     * @param name The resource name.
     * @param entity The entity for tooltips.
     * @return The column spec.
     */
    public static TypedColumnSpec getSimpleSampleSpec(ResourceName name, String entity) {
        // This spec has only two columns, indices 0 and 1, so it only fits the running and CPU
        // parts of the index layout. Its initial default visible set is RunningTime, which
        // disableUnneededColumns extends.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime");

        // Column 0 gets flags 262, which is 6 plus the 256 bit. Its visibility set is built inline
        // in Group_3, so this spec has no Group_1 sets to toggle.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time (Runnable)"), I18n._t(TextType.XTOL, "The runnable time consumed by {0}", entity), 262, ElapsedTime.class, "elapsed_time_runnable_nanoseconds", new VisibilitySet("RunnableTime", "Group_3", I18n._t(TextType.XCOL, "Runnable"), "tables/col_running_time.gif", I18n._t(TextType.XTOL, "Runnable time")));
        // Column 1 holds CPU time with flags 6 and the CPUTime set. It is removed when
        // disableUnneededColumns finds no CPU support.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time"), I18n._t(TextType.XTOL, "The CPU time consumed by {0}", entity), 6, ElapsedTime.class, "cpu_time_nanoseconds", new VisibilitySet("CPUTime", "Group_3", I18n._t(TextType.XCOL, "CPU Time"), "tables/col_cpu_time.gif", I18n._t(TextType.XTOL, "CPU time")));

        // Sort order 0 (runnable time) applies without CPU support, and 1 (CPU time) applies with
        // it.
        return disableUnneededColumns(name, spec, new SortOrder(0), new SortOrder(1));
    }

    /**
     * Get the column spec for time-based sampling data.
     *
     * @param name The resource name.
     * @param entity The entity for tooltips.
     * @return The column spec.
     */
    public static TypedColumnSpec getSampleSpec(ResourceName name, String entity) {
        // Group_1 sets pick which kind of time is shown: running, sleeping or a distribution slot.
        // The names passed to disableVisibilitySets and to the default visible string must match
        // these identifiers exactly.
        VisibilitySet runningTime = new VisibilitySet("RunningTime", "Group_1", I18n._t(TextType.XCOL, "Running"), "tables/col_running_time.gif", I18n._t(TextType.XTOL, "Time running (and not sleeping)"));
        VisibilitySet sleepingTime = new VisibilitySet("SleepingTime", "Group_1", I18n._t(TextType.XCOL, "Sleeping"), "tables/col_sleepingl_time.gif", I18n._t(TextType.XTOL, "Time sleeping"));
        VisibilitySet interpreted = new VisibilitySet("InterpreterTime", "Group_1", I18n._t(TextType.XCOL, "Interpreted"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods interpreted"));
        VisibilitySet nativeInterpreted = new VisibilitySet("NativeInterpreterTime", "Group_1", I18n._t(TextType.XCOL, "Native Interpreted"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods interpreted"));
        VisibilitySet compiled = new VisibilitySet("CompiledTime", "Group_1", I18n._t(TextType.XCOL, "Compiled"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods compiled, but not inlined"));
        VisibilitySet nativeCompiled = new VisibilitySet("NativeCompiledTime", "Group_1", I18n._t(TextType.XCOL, "Native Compiled"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods compiled but not inlined"));
        VisibilitySet inlined = new VisibilitySet("InlinedTime", "Group_1", I18n._t(TextType.XCOL, "Inlined"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native method inlined"));
        VisibilitySet nativeInlined = new VisibilitySet("NativeInlinedTime", "Group_1", I18n._t(TextType.XCOL, "Native Inlined"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods inlined"));
        VisibilitySet compTier1 = new VisibilitySet("CompiledTier1Time", "Group_1", I18n._t(TextType.XCOL, "Compiled Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods compiled in tier 1, but not inlined"));
        VisibilitySet nativeCompTier1 = new VisibilitySet("NativeCompiledTier1Time", "Group_1", I18n._t(TextType.XCOL, "Native Compiled Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods compiled in tier 1 but not inlined"));
        VisibilitySet inlinedTier1 = new VisibilitySet("InlinedTier1Time", "Group_1", I18n._t(TextType.XCOL, "Inlined Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native method inlined in tier 1"));
        VisibilitySet nativeInlinedTier1 = new VisibilitySet("NativeInlinedTier1Time", "Group_1", I18n._t(TextType.XCOL, "Native Inlined Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods inlined in tier 1"));
        VisibilitySet basicDist = new VisibilitySet("BasicDistribution", "Group_1", I18n._t(TextType.XCOL, "Basic Distribution"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Basic distribution (interpreted, compiled, native)"));
        VisibilitySet detailedDist = new VisibilitySet("DetailedDistribution", "Group_1", I18n._t(TextType.XCOL, "Detailed Distribution"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Detailed distribution"));
        // Group_3 sets switch between runnable-time columns and CPU-time columns. Each set object
        // is shared by every column appended to it below.
        VisibilitySet runnableTime = new VisibilitySet("RunnableTime", "Group_3", I18n._t(TextType.XCOL, "Runnable"), "tables/col_running_time.gif", I18n._t(TextType.XTOL, "Runnable time"));
        VisibilitySet cpuTime = new VisibilitySet("CPUTime", "Group_3", I18n._t(TextType.XCOL, "CPU Time"), "tables/col_cpu_time.gif", I18n._t(TextType.XTOL, "CPU time"));

        // The initial default visible set is RunningTime only. Sleeping, Runnable or CPU sets are
        // added later by disableUnneededColumns.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime");

        // Columns must be appended in the 0 to 26 order decoded by getColumn and getEntry. Column
        // 0 is the only one with flag 262. The running and CPU columns both belong to the
        // RunningTime set and differ only in their Group_3 set.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time (Runnable)"), I18n._t(TextType.XTOL, "The runnable time consumed by {0}", entity), 262, ElapsedTime.class, "elapsed_time_runnable_nanoseconds", runningTime, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time"), I18n._t(TextType.XTOL, "The CPU time consumed by {0}", entity), 6, ElapsedTime.class, "cpu_time_nanoseconds", runningTime, cpuTime);
        // The sleeping column belongs to no Group_3 set, so switching between runnable and CPU
        // views leaves it governed by SleepingTime alone.
        spec.appendColumn(I18n._t(TextType.XCOL, "Time (Sleeping)"), I18n._t(TextType.XTOL, "The sleeping time consumed by {0}", entity), 6, ElapsedTime.class, "elapsed_time_sleeping_nanoseconds", sleepingTime);
        // Columns 3 to 14 follow the TimeDist slot order: interpreted, then native, compiled,
        // inlined, their tier-1 forms, and finally the two distributions.
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Interpreted)"), I18n._t(TextType.XTOL, "The runnable time in the interpreter"), 6, ElapsedTime.class, "time_runnable_interpreted_nanoseconds", interpreted, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The runnable time in the interpreter calling native code"), 6, ElapsedTime.class, "time_runnable_native_interpreted_nanoseconds", nativeInterpreted, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Compiled)"), I18n._t(TextType.XTOL, "The runnable time compiled but not inlined"), 6, ElapsedTime.class, "time_runnable_compiled_nanoseconds", compiled, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Native Compiled)"), I18n._t(TextType.XTOL, "The runnable time compiled but not inlined calling native code"), 6, ElapsedTime.class, "time_runnable_native_compiled_nanoseconds", nativeCompiled, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Inlined)"), I18n._t(TextType.XTOL, "The runnable time inlined"), 6, ElapsedTime.class, "time_runnable_inlined_nanoseconds", inlined, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Native Inlined)"), I18n._t(TextType.XTOL, "The runnable time inlined calling native code"), 6, ElapsedTime.class, "time_runnable_native_inlined_nanoseconds", nativeInlined, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The runnable time compiled in tier 1 but not inlined"), 6, ElapsedTime.class, "time_runnable_compiled_tier_1_nanoseconds", compTier1, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The runnable time compiled in tier 1 but not inlined calling native code"), 6, ElapsedTime.class, "time_runnable_native_compiled_tier_1_nanoseconds", nativeCompTier1, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The runnable time inlined in tier 1"), 6, ElapsedTime.class, "time_runnable_inlined_tier_1_nanoseconds", inlinedTier1, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Runnable Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The runnable time inlined in tier 1 calling native code"), 6, ElapsedTime.class, "time_runnable_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, runnableTime);
        // Columns 13 and 14 use distribution entry classes instead of ElapsedTime, matching slots
        // 10 and 11, for which getColumn has no long column.
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic Runnable Time Distribution"), I18n._t(TextType.XTOL, "The basic distribution of the runnable time"), 6, BasicTimeDistributionEntry.class, "basic_runnable_time_distribution_nanoseconds", basicDist, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed Runnable Time Distribution"), I18n._t(TextType.XTOL, "The detailed distribution of the runnable time"), 6, DetailedTimeDistributionEntry.class, "detailed_runnable_time_distribution_nanoseconds", detailedDist, runnableTime);
        // Columns 15 to 26 repeat the same slot order for CPU time, each tagged with cpuTime
        // instead of runnableTime.
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Interpreted)"), I18n._t(TextType.XTOL, "The CPU time in the interpreter"), 6, ElapsedTime.class, "cpu_time_interpreted_nanoseconds", interpreted, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The CPU time in the interpreter calling native code"), 6, ElapsedTime.class, "cpu_time_native_interpreted_nanoseconds", nativeInterpreted, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Compiled)"), I18n._t(TextType.XTOL, "The CPU time compiled but not inlined"), 6, ElapsedTime.class, "cpu_time_compiled_nanoseconds", compiled, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Native Compiled)"), I18n._t(TextType.XTOL, "The CPU time compiled but not inlined calling native code"), 6, ElapsedTime.class, "cpu_time_native_compiled_nanoseconds", nativeCompiled, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Inlined)"), I18n._t(TextType.XTOL, "The CPU time inlined"), 6, ElapsedTime.class, "cpu_time_inlined_nanoseconds", inlined, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Native Inlined)"), I18n._t(TextType.XTOL, "The CPU time inlined calling native code"), 6, ElapsedTime.class, "cpu_time_native_inlined_nanoseconds", nativeInlined, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The CPU time compiled in tier 1 but not inlined"), 6, ElapsedTime.class, "cpu_time_compiled_tier_1_nanoseconds", compTier1, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The CPU time compiled in tier 1 but not inlined calling native code"), 6, ElapsedTime.class, "cpu_time_native_compiled_tier_1_nanoseconds", nativeCompTier1, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The CPU time inlined in tier 1"), 6, ElapsedTime.class, "cpu_time_inlined_tier_1_nanoseconds", inlinedTier1, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "CPU Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The CPU time inlined in tier 1 calling native code"), 6, ElapsedTime.class, "cpu_time_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic CPU Time Distribution"), I18n._t(TextType.XTOL, "The basic distribution of the CPU time"), 6, BasicTimeDistributionEntry.class, "basic_cpu_time_distribution_nanoseconds", basicDist, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed CPU Time Distribution"), I18n._t(TextType.XTOL, "The detailed distribution of the CPU time"), 6, DetailedTimeDistributionEntry.class, "detailed_cpu_time_distribution_nanoseconds", detailedDist, cpuTime);

        // This uses the same sort orders as getSimpleSampleSpec, because columns 0 and 1 are
        // running and CPU time in both specs.
        return disableUnneededColumns(name, spec, new SortOrder(0), new SortOrder(1));
    }

    /**
     * Get the column spec for time-based sampling data.
     *
     * @param name The resource name.
     * @param entity The entity for tooltips.
     * @param pluralEntity {@code true} if the entity is plural in the tooltips.
     * @param sortBySelf {@code true} if the spec should be sorted by self-times. Otherwise
     * by total-times.
     * @return The column spec.
     */
    public static TypedColumnSpec getSelfAndTotalSpec(ResourceName name, String entity, boolean pluralEntity, boolean sortBySelf) {
        // These Group_1 sets are new instances with the same identifiers as in getSampleSpec. The
        // spec matches sets by their identifier strings.
        VisibilitySet runningTime = new VisibilitySet("RunningTime", "Group_1", I18n._t(TextType.XCOL, "Running"), "tables/col_running_time.gif", I18n._t(TextType.XTOL, "Time running (and not sleeping)"));
        VisibilitySet sleepingTime = new VisibilitySet("SleepingTime", "Group_1", I18n._t(TextType.XCOL, "Sleeping"), "tables/col_sleepingl_time.gif", I18n._t(TextType.XTOL, "Time sleeping"));
        VisibilitySet interpreted = new VisibilitySet("InterpreterTime", "Group_1", I18n._t(TextType.XCOL, "Interpreted"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods interpreted"));
        VisibilitySet nativeInterpreted = new VisibilitySet("NativeInterpreterTime", "Group_1", I18n._t(TextType.XCOL, "Native Interpreted"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods interpreted"));
        VisibilitySet compiled = new VisibilitySet("CompiledTime", "Group_1", I18n._t(TextType.XCOL, "Compiled"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods compiled, but not inlined"));
        VisibilitySet nativeCompiled = new VisibilitySet("NativeCompiledTime", "Group_1", I18n._t(TextType.XCOL, "Native Compiled"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods compiled but not inlined"));
        VisibilitySet inlined = new VisibilitySet("InlinedTime", "Group_1", I18n._t(TextType.XCOL, "Inlined"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native method inlined"));
        VisibilitySet nativeInlined = new VisibilitySet("NativeInlinedTime", "Group_1", I18n._t(TextType.XCOL, "Native Inlined"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods inlined"));
        VisibilitySet compTier1 = new VisibilitySet("CompiledTier1Time", "Group_1", I18n._t(TextType.XCOL, "Compiled Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native methods compiled in tier 1, but not inlined"));
        VisibilitySet nativeCompTier1 = new VisibilitySet("NativeCompiledTier1Time", "Group_1", I18n._t(TextType.XCOL, "Native Compiled Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods compiled in tier 1 but not inlined"));
        VisibilitySet inlinedTier1 = new VisibilitySet("InlinedTier1Time", "Group_1", I18n._t(TextType.XCOL, "Inlined Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running non-native method inlined in tier 1"));
        VisibilitySet nativeInlinedTier1 = new VisibilitySet("NativeInlinedTier1Time", "Group_1", I18n._t(TextType.XCOL, "Native Inlined Tier 1"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Time running native methods inlined in tier 1"));
        VisibilitySet basicDist = new VisibilitySet("BasicDistribution", "Group_1", I18n._t(TextType.XCOL, "Basic Distribution"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Basic distribution (interpreted, compiled, native)"));
        VisibilitySet detailedDist = new VisibilitySet("DetailedDistribution", "Group_1", I18n._t(TextType.XCOL, "Detailed Distribution"), "tables/col_time.gif", I18n._t(TextType.XTOL, "Detailed distribution"));

        // Group_2 sets separate self columns from total columns. Since both are in the default
        // visible string, both halves show at first.
        VisibilitySet self = new VisibilitySet("Self", "Group_2", I18n._t(TextType.XCOL, "Self"), "tables/col_self_time.gif", I18n._t(TextType.XTOL, "Self time"));
        VisibilitySet total = new VisibilitySet("Total", "Group_2", I18n._t(TextType.XCOL, "Total"), "tables/col_total_time.gif", I18n._t(TextType.XTOL, "Total time"));

        VisibilitySet runnableTime = new VisibilitySet("RunnableTime", "Group_3", I18n._t(TextType.XCOL, "Runnable"), "tables/col_running_time.gif", I18n._t(TextType.XTOL, "Runnable time"));
        VisibilitySet cpuTime = new VisibilitySet("CPUTime", "Group_3", I18n._t(TextType.XCOL, "CPU Time"), "tables/col_cpu_time.gif", I18n._t(TextType.XTOL, "CPU time"));

        // Self and Total start visible alongside RunningTime. disableUnneededColumns appends the
        // rest.
        TypedColumnSpec spec = new TypedColumnSpec("RunningTime|Self|Total");

        // Column 0 is self runnable time and column 1 is total runnable time; they decode to index
        // 0 through the even/odd rule. The 256 bit goes to whichever of the two sortBySelf
        // selects. The count of 100 or 1 chooses the plural or singular tooltip text.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Time (Runnable)"), I18n._n("The runnable time {0} was top on stack", "The runnable time {0} were top on stack", pluralEntity ? 100 : 1, entity), 6 | (sortBySelf ? 256 : 0), ElapsedTime.class, "self_elapsed_time_runnable_nanoseconds", runningTime, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Time (Runnable)"), I18n._n("The runnable time {0} was on the stack", "The runnable time {0} were on the stack", pluralEntity ? 100 : 1, entity), 2 | (sortBySelf ? 0 : 256), ElapsedTime.class, "total_elapsed_time_runnable_nanoseconds", runningTime, total, runnableTime);
        // Columns 2 and 3 are self and total CPU time, index 1. They get no 256 bit even when CPU
        // becomes the default sort.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time"), I18n._n("The CPU time {0} was top on stack", "The CPU time {0} were top on stack", pluralEntity ? 100 : 1, entity), 6, ElapsedTime.class, "self_cpu_time_nanoseconds", runningTime, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time"), I18n._n("The CPU time {0} was on the stack", "The CPU time {0} were on the stack", pluralEntity ? 100 : 1, entity), 2, ElapsedTime.class, "total_cpu_time_nanoseconds", runningTime, total, cpuTime);

        // Columns 4 and 5 hold sleeping time, index 2. They carry both Group_3 sets, so they stay
        // visible in both the runnable and the CPU view.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Time (Sleeping)"), I18n._n("The sleeping time {0} was top on stack", "The sleeping time {0} were top on stack", pluralEntity ? 100 : 1, entity), 6, ElapsedTime.class, "self_elapsed_time_sleeping_nanoseconds", sleepingTime, self, runnableTime, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Time (Sleeping)"), I18n._n("The sleeping time {0} was on the stack", "The sleeping time {0} were on the stack", pluralEntity ? 100 : 1, entity), 2, ElapsedTime.class, "total_elapsed_time_sleeping_nanoseconds", sleepingTime, total, runnableTime, cpuTime);

        // Runnable distribution pairs occupy columns 6 to 29, decoding to indices 3 to 14. Self
        // columns use flags 6 and total columns use 2.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Interpreted)"), I18n._t(TextType.XTOL, "The self runnable time in the interpreter"), 6, ElapsedTime.class, "self_time_runnable_interpreted_nanoseconds", interpreted, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Interpreted)"), I18n._t(TextType.XTOL, "The total runnable time in the interpreter"), 2, ElapsedTime.class, "total_time_runnable_interpreted_nanoseconds", interpreted, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The self runnable time in the interpreter calling native code"), 6, ElapsedTime.class, "self_time_runnable_native_interpreted_nanoseconds", nativeInterpreted, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The total runnable time in the interpreter calling native code"), 2, ElapsedTime.class, "total_time_runnable_native_interpreted_nanoseconds", nativeInterpreted, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Compiled)"), I18n._t(TextType.XTOL, "The self runnable time compiled but not inlined"), 6, ElapsedTime.class, "self_time_runnable_compiled_nanoseconds", compiled, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Compiled)"), I18n._t(TextType.XTOL, "The total runnable time compiled but not inlined"), 2, ElapsedTime.class, "total_time_runnable_compiled_nanoseconds", compiled, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Native Compiled)"), I18n._t(TextType.XTOL, "The self runnable time compiled but not inlined calling native code"), 6, ElapsedTime.class, "self_time_runnable_native_compiled_nanoseconds", nativeCompiled, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Native Compiled)"), I18n._t(TextType.XTOL, "The total runnable time compiled but not inlined calling native code"), 2, ElapsedTime.class, "total_time_runnable_native_compiled_nanoseconds", nativeCompiled, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Inlined)"), I18n._t(TextType.XTOL, "The self runnable time inlined"), 6, ElapsedTime.class, "self_time_runnable_inlined_nanoseconds", inlined, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Inlined)"), I18n._t(TextType.XTOL, "The total runnable time inlined"), 2, ElapsedTime.class, "total_time_runnable_inlined_nanoseconds", inlined, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Native Inlined)"), I18n._t(TextType.XTOL, "The self runnable time inlined calling native code"), 6, ElapsedTime.class, "self_time_runnable_native_inlined_nanoseconds", nativeInlined, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Native Inlined)"), I18n._t(TextType.XTOL, "The total runnable time inlined calling native code"), 2, ElapsedTime.class, "total_time_runnable_native_inlined_nanoseconds", nativeInlined, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The self runnable time compiled in tier 1 but not inlined"), 6, ElapsedTime.class, "self_time_runnable_compiled_tier_1_nanoseconds", compTier1, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The total runnable time compiled in tier 1 but not inlined"), 2, ElapsedTime.class, "total_time_runnable_compiled_tier_1_nanoseconds", compTier1, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The self runnable time compiled in tier 1 but not inlined calling native code"), 6, ElapsedTime.class, "self_time_runnable_native_compiled_tier_1_nanoseconds", nativeCompTier1, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The total runnable time compiled in tier 1 but not inlined calling native code"), 2, ElapsedTime.class, "total_time_runnable_native_compiled_tier_1_nanoseconds", nativeCompTier1, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The self runnable time inlined in tier 1"), 6, ElapsedTime.class, "self_time_runnable_inlined_tier_1_nanoseconds", inlinedTier1, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The total runnable time inlined in tier 1"), 2, ElapsedTime.class, "total_time_runnable_inlined_tier_1_nanoseconds", inlinedTier1, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self Runnable Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The self runnable time inlined in tier 1 calling native code"), 6, ElapsedTime.class, "self_time_runnable_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total Runnable Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The total runnable time inlined in tier 1 calling native code"), 2, ElapsedTime.class, "total_time_runnable_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, total, runnableTime);
        // The distribution columns use flags 2 even for their self halves, unlike the ElapsedTime
        // self columns above.
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic Self Runnable Distribution"), I18n._t(TextType.XTOL, "The basic self distribution of the runnable time"), 2, BasicTimeDistributionEntry.class, "basic_self_runnable_time_distribution_nanoseconds", basicDist, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic Total Runnable Distribution"), I18n._t(TextType.XTOL, "The basic total distribution of the runnable time"), 2, BasicTimeDistributionEntry.class, "basic_total_runnable_time_distribution_nanoseconds", basicDist, total, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed Self Runnable Distribution"), I18n._t(TextType.XTOL, "The detailed self distribution of the runnable time"), 2, DetailedTimeDistributionEntry.class, "detailed_self_runnable_time_distribution_nanoseconds", detailedDist, self, runnableTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed Total Runnable Distribution"), I18n._t(TextType.XTOL, "The detailed total distribution of the runnable time"), 2, DetailedTimeDistributionEntry.class, "detailed_total_runnable_time_distribution_nanoseconds", detailedDist, total, runnableTime);

        // CPU distribution pairs occupy columns 30 to 53, decoding to indices 15 to 26.
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Interpreted)"), I18n._t(TextType.XTOL, "The self CPU time in the interpreter"), 6, ElapsedTime.class, "self_cpu_time_interpreted_nanoseconds", interpreted, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Interpreted)"), I18n._t(TextType.XTOL, "The total CPU time in the interpreter"), 2, ElapsedTime.class, "total_cpu_time_interpreted_nanoseconds", interpreted, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The self CPU time in the interpreter calling native code"), 6, ElapsedTime.class, "self_cpu_time_native_interpreted_nanoseconds", nativeInterpreted, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Native Interpreted)"), I18n._t(TextType.XTOL, "The total CPU time in the interpreter calling native code"), 2, ElapsedTime.class, "total_cpu_time_native_interpreted_nanoseconds", nativeInterpreted, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Compiled)"), I18n._t(TextType.XTOL, "The self CPU time compiled but not inlined"), 6, ElapsedTime.class, "self_cpu_time_compiled_nanoseconds", compiled, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Compiled)"), I18n._t(TextType.XTOL, "The total CPU time compiled but not inlined"), 2, ElapsedTime.class, "total_cpu_time_compiled_nanoseconds", compiled, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Native Compiled)"), I18n._t(TextType.XTOL, "The self CPU time compiled but not inlined calling native code"), 6, ElapsedTime.class, "self_cpu_time_native_compiled_nanoseconds", nativeCompiled, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Native Compiled)"), I18n._t(TextType.XTOL, "The total CPU time compiled but not inlined calling native code"), 2, ElapsedTime.class, "total_cpu_time_native_compiled_nanoseconds", nativeCompiled, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Inlined)"), I18n._t(TextType.XTOL, "The self CPU time inlined"), 6, ElapsedTime.class, "self_cpu_time_inlined_nanoseconds", inlined, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Inlined)"), I18n._t(TextType.XTOL, "The total CPU time inlined"), 2, ElapsedTime.class, "total_cpu_time_inlined_nanoseconds", inlined, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Native Inlined)"), I18n._t(TextType.XTOL, "The self CPU time inlined calling native code"), 6, ElapsedTime.class, "self_cpu_time_native_inlined_nanoseconds", nativeInlined, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Native Inlined)"), I18n._t(TextType.XTOL, "The total CPU time inlined calling native code"), 2, ElapsedTime.class, "total_cpu_time_native_inlined_nanoseconds", nativeInlined, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The self CPU time compiled in tier 1 but not inlined"), 6, ElapsedTime.class, "self_cpu_time_compiled_tier_1_nanoseconds", compTier1, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Compiled Tier 1)"), I18n._t(TextType.XTOL, "The total CPU time compiled in tier 1 but not inlined"), 2, ElapsedTime.class, "total_cpu_time_compiled_tier_1_nanoseconds", compTier1, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The self CPU time compiled in tier 1 but not inlined calling native code"), 6, ElapsedTime.class, "self_cpu_time_native_compiled_tier_1_nanoseconds", nativeCompTier1, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Native Compiled Tier 1)"), I18n._t(TextType.XTOL, "The total CPU time compiled in tier 1 but not inlined calling native code"), 2, ElapsedTime.class, "total_cpu_time_native_compiled_tier_1_nanoseconds", nativeCompTier1, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The self CPU time inlined in tier 1"), 6, ElapsedTime.class, "self_cpu_time_inlined_tier_1_nanoseconds", inlinedTier1, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Inlined Tier 1)"), I18n._t(TextType.XTOL, "The total CPU time inlined in tier 1"), 2, ElapsedTime.class, "total_cpu_time_inlined_tier_1_nanoseconds", inlinedTier1, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Self CPU Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The self CPU time inlined in tier 1 calling native code"), 6, ElapsedTime.class, "self_cpu_time_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Total CPU Time (Native Inlined Tier 1)"), I18n._t(TextType.XTOL, "The total CPU time inlined in tier 1 calling native code"), 2, ElapsedTime.class, "total_cpu_time_native_inlined_tier_1_nanoseconds", nativeInlinedTier1, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic Self CPU Time Distribution"), I18n._t(TextType.XTOL, "The basic self distribution of the CPU time"), 2, BasicTimeDistributionEntry.class, "basic_self_cpu_time_distribution_nanoseconds", basicDist, self, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Basic Total CPU Time Distribution"), I18n._t(TextType.XTOL, "The basic total distribution of the CPU time"), 2, BasicTimeDistributionEntry.class, "basic_total_cpu_time_distribution_nanoseconds", basicDist, total, cpuTime);
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed Self CPU Time Distribution"), I18n._t(TextType.XTOL, "The detailed self distribution of the CPU time"), 2, DetailedTimeDistributionEntry.class, "detailed_self_cpu_time_distribution_nanoseconds", detailedDist, self, cpuTime);
        // Column 53 is odd, so it is the total half of index 26, the detailed CPU distribution.
        spec.appendColumn(I18n._t(TextType.XCOL, "Detailed Total CPU Time Distribution"), I18n._t(TextType.XTOL, "The detailed total distribution of the CPU time"), 2, DetailedTimeDistributionEntry.class, "detailed_total_cpu_time_distribution_nanoseconds", detailedDist, total, cpuTime);

        // With sortBySelf, the defaults are column 0 (self runnable) or 2 (self CPU); otherwise
        // they are 1 or 3, the total columns.
        return disableUnneededColumns(name, spec, new SortOrder(sortBySelf ? 0 : 1), new SortOrder(sortBySelf ? 2 : 3));
    }

    /**
     * Do some necessary adjustments to the column spec based on the snapshot and session capabilities.
     *
     * @param name The snapshot name.
     * @param spec The spec to adjust.
     * @param runnable The default sort order when CPU is not there.
     * @param cpuTime The default sort order when CPU is there.
     * @return The adjusted spec.
     */
    private static TypedColumnSpec disableUnneededColumns(ResourceName name, TypedColumnSpec spec, SortOrder runnable, SortOrder cpuTime) {
        // The snapshot is looked up through the session's snapshot manager and cast to
        // PerformanceHotspotSnapshot. Its configuration decides whether sleeping threads were
        // ignored.
        PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
        ProfilingCapabilities capabilities = name.getSession().getCapabilities();

        boolean sleepingThreadSupport = capabilities.hasSleepingThreadSupportInTimeBasedSampling();
        // Sleeping columns are hidden either when this snapshot was taken ignoring sleeping
        // threads or when the session cannot report them at all.
        boolean ignoreSleepingThreads = snapshot.getConfig().ignoreSleepingThreads() || !sleepingThreadSupport;
        boolean hasDistribution = capabilities.hasInterpreterInformationInTBS();
        boolean hasCpuTime = capabilities.getSystemInfo().tbsSupportsCpuTime();
        // Tier information is read from the session's system info directly, while CPU support is
        // read from the capabilities' system info.
        boolean hasTier1Info = name.getSession().getSystemInfo().tbsSupportsTierInformation();

        // Disabling removes the sleeping columns whatever the builder appended. In
        // getSimpleSampleSpec no column carries this set.
        if (ignoreSleepingThreads) {
            spec.disableVisibilitySets("SleepingTime");
        }

        // This removes the non-tier distribution slots and both distribution columns. The tier-1
        // sets are not in this list; only hasTier1Info decides them.
        if (!hasDistribution) {
            spec.disableVisibilitySets("InterpreterTime|NativeInterpreterTime|CompiledTime|NativeCompiledTime|InlinedTime|NativeInlinedTime|BasicDistribution|DetailedDistribution");
        }

        // Each step appends to the current default string. For example, getSampleSpec with
        // sleeping and CPU support ends with "RunningTime|SleepingTime|CPUTime".
        if (!ignoreSleepingThreads) {
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|SleepingTime");
        }

        // Without CPU support, the CPU columns are disabled, the runnable view becomes the
        // default, and the runnable sort order passed in is used.
        if (!hasCpuTime) {
            spec.disableVisibilitySets("CPUTime");
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|RunnableTime");
            spec.setDefaultSortOrder(runnable);
        } else {
            // With CPU support, the CPU view and the CPU sort order become the defaults, so the
            // table opens sorted by CPU time.
            spec.setDefaultVisibleSets(spec.getDefaultVisibleSets() + "|CPUTime");
            spec.setDefaultSortOrder(cpuTime);
        }

        // This hides the four tier-1 sets and the columns tagged with them, in both the runnable
        // and the CPU blocks.
        if (!hasTier1Info) {
            spec.disableVisibilitySets("CompiledTier1Time|NativeCompiledTier1Time|InlinedTier1Time|NativeInlinedTier1Time");
        }

        // The spec passed in is changed in place and returned, so the builders can hand the result
        // straight back.
        return spec;
    }

}
