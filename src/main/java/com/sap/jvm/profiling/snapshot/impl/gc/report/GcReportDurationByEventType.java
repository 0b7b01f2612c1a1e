/*
 * Collects per-event-type totals, maxima and counts of GC duration and CPU time across GC
 * statistics, then renders them as a duration pie and table and a CPU pie and table. Each call to
 * handle adds one GcStatistic's duration events into dataMap and the two running totals. getReport
 * then sorts a snapshot of the map twice, once per metric, and folds the smallest trailing types
 * into a gray Others slice. The static colors and eventTypeOrder tables, built once when the class
 * loads, fix each type's slice color and position regardless of the sort. Nothing resets the
 * instance state, so getReport reflects every statistic handled so far.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.LegendBox;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.MultiChildNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.PercentageBar;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.PieChart;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Table;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map.Entry;

public class GcReportDurationByEventType implements GcReportBuilder
{
    /**
     * Gray used both for the legend boxes of folded rows and for the Others slice of both pies.
     */
    public static final int OTHERS_COLOR = 0xb0b0b0;
    /**
     * Indexed by GcEventType ordinal and filled by setColor; any type not passed to setColor keeps
     * color 0.
     */
    private static int[] colors;
    /**
     * Maps slice position to event type; getReport reads every slot up to values().length, so each
     * type is expected to be registered once in initColors.
     */
    private static GcEventType[] eventTypeOrder;
    /**
     * Holds one accumulator per type that had at least one duration event; types never seen get no
     * table row.
     */
    private HashMap<GcEventType, StatData> dataMap;
    /**
     * Sum over all types; it is the denominator for percentages and the base of the one-percent
     * fold threshold in the CPU section.
     */
    private long totalEventsCpu;
    private long totalEventsDuration;

    public GcReportDurationByEventType()
    {
        dataMap = new HashMap<GcEventType, StatData>();
    }

    /**
     * Only GcDurationEventBase events contribute; other events in the statistic are skipped.
     */
    public void handle(GcStatistic gc)
    {
        for (GcEventBase current : gc.getEvents()) {
            if (current instanceof GcDurationEventBase) {
                GcDurationEventBase event = (GcDurationEventBase)current;
                GcEventType type = event.getGcEventType();
                StatData data = dataMap.get(type);
                if (data == null) {
                    data = new StatData();
                    dataMap.put(type, data);
                }
                // Incremented whenever an entry exists, so count is at least 1 for every map entry
                // and the average division in getReport cannot divide by zero.
                data.count++;

                long cpu = event.getCpuTime();
                long duration = event.getDuration();
                totalEventsCpu += cpu;
                totalEventsDuration += duration;
                // CPU
                data.totalCpu += cpu;
                // The comparison is strict, so on ties the earlier GC number is kept; since the
                // maximum starts at 0, an all-zero type leaves the GC number at 0.
                if (data.maxCpu < cpu) {
                    data.maxCpu = cpu;
                    data.maxCpuGc = gc.getGcNr();
                }
                // Duration
                data.totalDuration += duration;
                if (data.maxDuration < duration) {
                    data.maxDuration = duration;
                    data.maxDurationGc = gc.getGcNr();
                }
            }
        }
    }

    public String getReportTitle()
    {
        return I18n._t(I18n.TextType.XTIT, "GC Duration by Event Type");
    }
    
    public GcReportNode getReport()
    {
        // A snapshot array that is sorted in place twice, first by duration and then by CPU.
        Entry<GcEventType, StatData>[] data =
            dataMap.entrySet().toArray(new Entry[dataMap.size()]);
        final int rows = data.length;
        String[] headings =
            new String[] {
                       I18n._t(I18n.TextType.XCOL, "GC Event Type"),
                       I18n._t(I18n.TextType.XCOL, "Total"),
                       I18n._t(I18n.TextType.XCOL, "Max."),
                       I18n._t(I18n.TextType.XCOL, "Avg.") 
            };

        // Durations by type.
        Arrays.sort(data, SORT_BY_TOTAL_DURATION);
        PieChart durationPie = new PieChart(I18n._t(I18n.TextType.XTIT, "GC Duration by Event Type"));
        int columns = headings.length;
        int[] colAlignment = new int[columns];
        int[] headerAlignment = new int[columns];
        // The first column uses -1 and the numeric columns use 1 for cells and 0 for headings;
        // both tables share these arrays.
        colAlignment[0] = -1;
        headerAlignment[0] = -1;
        for (int i = 1; i < columns; i++) {
            colAlignment[i] = 1;
            headerAlignment[i] = 0;
        }
        GcReportNode[][] content = new GcReportNode[rows][columns];
        // Integer division, so a total of 250 gives 2, and any total below 100 gives 0, which lets
        // only zero-valued types fold.
        long onePercent = totalEventsDuration / 100;
        int othersCount = 0;
        long othersSum = 0;
        // Folds from the smallest end while more than four types stay visible, the folded sum is
        // still below one percent and the next candidate is at most one percent. With seven types,
        // a total of 10000 and a smallest three of 40, 30 and 20, the loop folds 20, then 30, then
        // 40 (sum 90) and stops because only four would remain.
        while ((data.length - othersCount > 4)
               && (othersSum < onePercent)
               && (data[data.length - (othersCount + 1)].getValue().totalDuration <= onePercent)) {
            othersCount++;
            othersSum += data[data.length - othersCount].getValue().totalDuration;
        }
        // A single folded type would produce an Others slice of one, so it is shown on its own;
        // othersSum is then ignored because the Others slice needs othersCount > 1.
        if (othersCount < 2) {
            othersCount = 0;
        }
        // Indexed by ordinal; slots left at 0 are skipped when slices are added, so folded and
        // zero-total types get no slice of their own.
        long[] pieData = new long[GcEventType.values().length];
        StringBuilder pieAltTag = new StringBuilder(durationPie.getTitle());
        pieAltTag.append(": "); //$NON-NLS-1$
        int row = 0;
        for (int i = 0; i < data.length; i++) {
            Entry<GcEventType, StatData> entry = data[i];
            GcReportNode[] line = new GcReportNode[columns];
            line[0] = new Text(entry.getKey().getShortDescrDisplay());
            StatData value = entry.getValue();
            long typeDuration = value.totalDuration;

            // The zero guard keeps the percentage bar at 0 when no duration was recorded.
            double percentage =
                totalEventsDuration == 0 ? 0 : ((double)typeDuration) / totalEventsDuration;
            line[1] =
                new MultiChildNode(new Text(DataFormatter.getMicrosDurationText(typeDuration)),
                                   new Text(" "), new PercentageBar(percentage, //$NON-NLS-1$
                                                                    0xc0d0f0));
            line[2] = new Text(DataFormatter.getMicrosDurationText(value.maxDuration));
            // Integer average, truncated toward zero.
            line[3] = new Text(DataFormatter.getMicrosDurationText(typeDuration / value.count));
            content[row] = line;
            row++;
            int legendColor = OTHERS_COLOR;
            // Folded types are the last othersCount entries of the sorted array; they keep their
            // table row but get a gray legend box and no pie value.
            if ((othersCount < 2) || (i < (data.length - othersCount))) {
                pieData[entry.getKey().ordinal()] = typeDuration;
                legendColor = colors[entry.getKey().ordinal()];
            }
            GcReportNode colorNode = new LegendBox(legendColor);
            // line is already stored in content, but the same array is referenced, so replacing
            // line[0] here still updates the table row.
            line[0] = new MultiChildNode(colorNode, new Text(" "), line[0]); //$NON-NLS-1$
        }
        boolean first = true;
        // Slices are added in eventTypeOrder sequence rather than by size, so each type's slice
        // position stays fixed between reports.
        for (int i = 0; i < pieData.length; i++) {
            int index = eventTypeOrder[i].ordinal();
            if (pieData[index] != 0) {
                durationPie.addValue(pieData[index], eventTypeOrder[i].getShortDescrDisplay(),
                                     colors[index]);
                if (!first) {
                    pieAltTag.append(", "); //$NON-NLS-1$
                }
                first = false;
                pieAltTag.append(eventTypeOrder[i].getShortDescrDisplay());
                pieAltTag.append(" "); //$NON-NLS-1$
                double percentage = ((double)pieData[index]) / totalEventsDuration;
                pieAltTag.append(DataFormatter.getPercentage(percentage));
            }
        }
        // The Others slice is always added after all named slices.
        if (othersCount > 1) {
            durationPie.addValue(othersSum, I18n.___2("Others"), OTHERS_COLOR);
            pieAltTag.append(", "); //$NON-NLS-1$
            pieAltTag.append(I18n.___2("Others"));
            pieAltTag.append(" "); //$NON-NLS-1$
            double percentage = ((double)othersSum) / totalEventsDuration;
            pieAltTag.append(DataFormatter.getPercentage(percentage));
        }
        // The alt text lists each slice as a name and percentage after the title, for example
        // "<title>: <type> <percent>, Others <percent>".
        durationPie.setAltTag(pieAltTag.toString());
        Table durationsTable =
            new Table(headings, null, headerAlignment, colAlignment, true, false, -1, content);

        // CPU times by type.
        Arrays.sort(data, SORT_BY_TOTAL_CPU);
        PieChart cpuPie = new PieChart(I18n._t(I18n.TextType.XTIT, "CPU Time by Event Type"));
        // The fold is computed afresh on CPU totals, so a type can fall into Others in one pie and
        // not in the other.
        onePercent = totalEventsCpu / 100;
        othersCount = 0;
        othersSum = 0;
        while ((data.length - othersCount > 4)
               && (othersSum < onePercent)
               && (data[data.length - (othersCount + 1)].getValue().totalCpu <= onePercent)) {
            othersCount++;
            othersSum += data[data.length - othersCount].getValue().totalCpu;
        }
        if (othersCount < 2) {
            othersCount = 0;
        }
        columns = headings.length;
        // Fresh arrays are needed so no duration values carry over into the CPU table or pie.
        content = new GcReportNode[rows][columns];
        pieData = new long[GcEventType.values().length];
        pieAltTag = new StringBuilder(cpuPie.getTitle());
        pieAltTag.append(": "); //$NON-NLS-1$
        row = 0;
        for (int i = 0; i < data.length; i++) {
            Entry<GcEventType, StatData> entry = data[i];
            GcReportNode[] line = new GcReportNode[columns];
            line[0] = new Text(entry.getKey().getShortDescrDisplay());
            StatData value = entry.getValue();
            long typeCpu = value.totalCpu;

            double percentage = totalEventsCpu == 0 ? 0 : ((double)typeCpu) / totalEventsCpu;
            line[1] =
                new MultiChildNode(new Text(DataFormatter.getMicrosDurationText(typeCpu)),
                                   new Text(" "), new PercentageBar(percentage, //$NON-NLS-1$
                                                                    0xc0d0f0));
            line[2] = new Text(DataFormatter.getMicrosDurationText(value.maxCpu));
            line[3] = new Text(DataFormatter.getMicrosDurationText(typeCpu / value.count));
            content[row] = line;
            row++;
            int legendColor = OTHERS_COLOR;
            if ((othersCount < 2) || (i < (data.length - othersCount))) {
                pieData[entry.getKey().ordinal()] = typeCpu;
                legendColor = colors[entry.getKey().ordinal()];
            }
            GcReportNode colorNode = new LegendBox(legendColor);
            line[0] = new MultiChildNode(colorNode, new Text(" "), line[0]); //$NON-NLS-1$
        }
        first = true;
        for (int i = 0; i < pieData.length; i++) {
            int index = eventTypeOrder[i].ordinal();
            if (pieData[index] != 0) {
                cpuPie.addValue(pieData[index], eventTypeOrder[i].getShortDescrDisplay(),
                                colors[index]);
                if (!first) {
                    pieAltTag.append(", "); //$NON-NLS-1$
                }
                first = false;
                pieAltTag.append(eventTypeOrder[i].getShortDescrDisplay());
                pieAltTag.append(" "); //$NON-NLS-1$
                double percentage = ((double)pieData[index]) / totalEventsCpu;
                pieAltTag.append(DataFormatter.getPercentage(percentage));
            }
        }
        if (othersCount > 1) {
            cpuPie.addValue(othersSum, I18n.___2("Others"), OTHERS_COLOR);
            pieAltTag.append(", "); //$NON-NLS-1$
            pieAltTag.append(I18n.___2("Others"));
            pieAltTag.append(" "); //$NON-NLS-1$
            double percentage = ((double)othersSum) / totalEventsCpu;
            pieAltTag.append(DataFormatter.getPercentage(percentage));
        }
        cpuPie.setAltTag(pieAltTag.toString());
        Table cpuTable = new Table(headings, null, headerAlignment, colAlignment, true, false, -1, content);

        // Result order is duration pie, duration table, CPU pie, CPU table.
        return new MultiChildNode(durationPie, new Paragraph(durationsTable), cpuPie,
                                  new Paragraph(cpuTable));
    }

    /**
     * Always GREEN, regardless of the collected data.
     */
    public Severity getSeverity()
    {
        return Severity.GREEN;
    }

    /**
     * The order of the setColor calls sets the pie slice order, and i gives consecutive positions.
     * Related types share a color, for example the young collections, and the failure and skipped
     * events all use black.
     */
    private static void initColors()
    {
        colors = new int[GcEventType.values().length];
        eventTypeOrder = new GcEventType[GcEventType.values().length];
        int i = 0;
        setColor(GcEventType.PARALLEL_GC_SCAVENGE, i++, 0xb8e0a8);
        setColor(GcEventType.PARALLEL_NEW_GC, i++, 0xb8e0a8);
        setColor(GcEventType.SERIAL_NEW_GC, i++, 0xb8e0a8);
        setColor(GcEventType.G1_INCREMENTAL_GC, i++, 0xb8e0a8);
        setColor(GcEventType.CMS_INITIAL_MARKING, i++, 0xffeecc);
        setColor(GcEventType.CMS_MARKING, i++, 0xffe1a6);
        setColor(GcEventType.CMS_PRECLEANING, i++, 0xfcd381);
        setColor(GcEventType.CMS_ABORTABLE_PRECLEANING, i++, 0xf7c45e);
        setColor(GcEventType.CMS_FINAL_MARKING, i++, 0xe8a620);
        setColor(GcEventType.CMS_SWEEPING, i++, 0xdb960b);
        setColor(GcEventType.G1_INITIAL_MARKING, i++, 0xffeecc);
        setColor(GcEventType.G1_ROOT_SCANNING, i++, 0xffe1a6);
        setColor(GcEventType.G1_MARKING, i++, 0xfcd381);
        setColor(GcEventType.G1_FINAL_MARKING, i++, 0xf7c45e);
        setColor(GcEventType.G1_COUNTING, i++, 0xf0b53e);
        setColor(GcEventType.G1_CLEANUP, i++, 0xe8a620);
        setColor(GcEventType.G1_CONCURRENT_CLEANUP, i++, 0xdb960b);
        setColor(GcEventType.G1_BITMAP_CLEARING, i++, 0xc28100);
        setColor(GcEventType.ALL_GEN_REF_HANDLING, i++, 0xc2def2);
        setColor(GcEventType.YOUNG_GEN_REF_HANDLING, i++, 0x8db9d9);
        setColor(GcEventType.PARTIAL_REF_HANDLING, i++, 0x729fbf);
        setColor(GcEventType.OLD_GEN_REF_HANDLING, i++, 0x729fbf);
        setColor(GcEventType.G1_MARK_SWEEP_GC, i++, 0xf2b4aa);
        setColor(GcEventType.TENURED_GC, i++, 0xf2b4aa);
        setColor(GcEventType.PARALLEL_GC_PARALLEL_COMPACT, i++, 0xf2b4aa);
        setColor(GcEventType.PARALLEL_GC_MARK_SWEEP, i++, 0xf2b4aa);
        setColor(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC, i++, 0xf2b4aa);
        setColor(GcEventType.YOUNG_GEN_PROMOTION_FAILURE, i++, 0x000000);
        setColor(GcEventType.G1_MARKING_ABORTED, i++, 0x000000);
        setColor(GcEventType.CMS_ABORTED, i++, 0x000000);
        setColor(GcEventType.SKIPPED_G1_INCREMENTAL_GC, i++, 0x000000);
        setColor(GcEventType.SKIPPED_G1_MARK_SWEEP_GC, i++, 0x000000);
        setColor(GcEventType.SKIPPED_PARALLEL_GC_MARK_SWEEP, i++, 0x000000);
        setColor(GcEventType.SKIPPED_PARALLEL_GC_PARALLEL_COMPACT, i++, 0x000000);
        setColor(GcEventType.SKIPPED_PARALLEL_GC_SCAVENGE, i++, 0x000000);
        setColor(GcEventType.SKIPPED_PARALLEL_NEW_GC, i++, 0x000000);
        setColor(GcEventType.SKIPPED_SERIAL_NEW_GC, i++, 0x000000);
        setColor(GcEventType.SKIPPED_TENURED_GC, i++, 0x000000);
    }

    /**
     * Uses two different indexes: the position fixes slice order, while the ordinal keys the
     * color.
     */
    private static void setColor(GcEventType type, int index, int color)
    {
        eventTypeOrder[index] = type;
        colors[type.ordinal()] = color;
    }

    /**
     * Per-type accumulator written only by handle. Counts and sums are longs in the same units as
     * the events' duration and CPU values.
     */
    private class StatData
    {
        long count;
        long maxDuration;
        long maxDurationGc;
        long totalDuration;
        long maxCpu;
        long maxCpuGc;
        long totalCpu;
    }

    static {
        // Runs once when the class loads, before any instance exists, so the tables are ready for
        // every getReport call.
        initColors();
    }

    /**
     * Sorts in descending order by total duration. Explicit comparisons avoid the overflow that
     * subtracting two longs could cause. Arrays.sort on objects is stable, so ties keep the map's
     * iteration order.
     */
    private Comparator<Entry<GcEventType, StatData>> SORT_BY_TOTAL_DURATION =
        new Comparator<Entry<GcEventType, StatData>>() {
            public int compare(Entry<GcEventType, StatData> o1, Entry<GcEventType, StatData> o2)
            {
                long duration1 = o1.getValue().totalDuration;
                long duration2 = o2.getValue().totalDuration;
                return (duration1 < duration2) ? 1 : ((duration1 > duration2) ? -1 : 0);
            }
        };

    /**
     * Sorts in descending order by total CPU, with the same overflow-free comparison and stable
     * tie handling as the duration comparator.
     */
    private Comparator<Entry<GcEventType, StatData>> SORT_BY_TOTAL_CPU =
        new Comparator<Entry<GcEventType, StatData>>() {
            public int compare(Entry<GcEventType, StatData> o1, Entry<GcEventType, StatData> o2)
            {
                long cpu1 = o1.getValue().totalCpu;
                long cpu2 = o2.getValue().totalCpu;
                return (cpu1 < cpu2) ? 1 : ((cpu1 > cpu2) ? -1 : 0);
            }
        };

}
