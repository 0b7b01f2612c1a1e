/*
 * Holds the ordered groups of time series shown in GC charts. Each Area has a title, an optional
 * description, time-series indices and a secondary flag for each series. addArea gives each area
 * its position, and getTag uses that position to build the area's tag. Two selections are equal
 * when their areas are equal in the same order. getDefault builds five standard groups.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GcTimeSeriesSelection {

    /**
     * Equality and hashing use only the title and the time-series indices. The description,
     * secondary flags and idx do not count.
     */
    public static class Area {

        private final String groupTitle;
        private final String description;
        private final int[] timeSeries;
        /**
         * Read together with timeSeries by position; the two-argument constructor sets every flag
         * to false.
         */
        private final boolean[] secondary;
        /**
         * Set by addArea to the area's position in its selection and used by getTag; it stays 0
         * until the area is added.
         */
        public int idx;

        public Area(String title, int[] timeSeries) {
            this(title, null, timeSeries, new boolean[timeSeries.length]);
        }

        public Area(String title, String description, int[] timeSeries, boolean[] secondary) {
            this.groupTitle = title;
            this.description = description;

            // Both arrays are cloned, so later changes to the caller's arrays don't affect the
            // area; the getters, however, return these internal arrays directly.
            this.timeSeries = timeSeries.clone();
            this.secondary = secondary.clone();
        }

        public String getTitle() {
            return groupTitle;
        }

        public String getDescription() {
            // Falls back to the title when no description was given.
            return (description != null) ? description : groupTitle;
        }

        public int[] getTimeSeries() {
            return timeSeries;
        }

        public boolean[] getSecondary() {
            return secondary;
        }

        public String getTag() {
            // The tag is unique within a selection only because addArea assigns each area a
            // distinct idx.
            return "gc/group_" + idx;
        }

        @Override
        public int hashCode() {
            return groupTitle.hashCode() ^ Arrays.hashCode(timeSeries);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Area) {
                Area a = (Area) obj;

                return groupTitle.equals(a.groupTitle) && Arrays.equals(timeSeries, a.timeSeries);
            } else {
                return false;
            }
        }
    }

    private ArrayList<Area> selectionAreas = new ArrayList<Area>();

    public void addArea(String id, int[] timeSeries) {
        Area newArea = new Area(id, timeSeries);
        addArea(newArea);
    }

    public void addArea(Area area) {
        // Uses the list size before adding, so the first area gets idx 0, the second gets 1, and
        // so on.
        area.idx = selectionAreas.size();
        selectionAreas.add(area);
    }

    public List<Area> getAreas() {
        // Returns the internal list itself, so changes made through it bypass addArea's idx
        // numbering.
        return selectionAreas;
    }

    /**
     * Concatenates every area's indices in area order and keeps duplicates. For example, areas
     * {1,2} and {2,3} give [1,2,2,3].
     */
    public List<Integer> getTimeSeriesFlat() {
        ArrayList<Integer> result = new ArrayList<Integer>();

        for (Area area : selectionAreas) {
            int[] timeSeries = area.getTimeSeries();

            for (int i : timeSeries) {
                Integer index = i;
                result.add(index);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return selectionAreas.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GcTimeSeriesSelection) {
            return this.selectionAreas.equals(((GcTimeSeriesSelection) obj).selectionAreas);
        } else {
            return false;
        }
    }

    public static GcTimeSeriesSelection getDefault() {

        GcTimeSeriesSelection result = new GcTimeSeriesSelection();

        // The durations group combines two attribute-derived indices with the literal index 701,
        // and none of its series is secondary.
        Area durationArea = new Area(I18n._ts(I18n.TextType.XTBS, "Durations"),
                I18n._s("Shows duration related GC statistic attributes"), new int[] {
                        GcStatisticAttribute.MAX_PAUSE_TIME.getTimeSeriesIndex(),
                        GcStatisticAttribute.CPU_TIME.getTimeSeriesIndex(), 701 }, new boolean[3]);
        result.addArea(durationArea);

        // Only the second series, bytes in the old generation after GC, is marked secondary.
        Area heapArea = new Area(I18n._ts(I18n.TextType.XTBS, "Heap"), I18n._s("Shows heap memory usage information"), new int[] {
                GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC.getTimeSeriesIndex(),
                GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC.getTimeSeriesIndex() }, new boolean[] { false, true });
        result.addArea(heapArea);

        Area promotionArea = new Area(I18n._ts(I18n.TextType.XTBS, "Bytes Promoted"),
                I18n._s("Shows the amounts of memory that survived young GCs and got promoted to old generation"),
                new int[] { 703, 702 },
                new boolean[2]);
        result.addArea(promotionArea);

        Area pageFaultsArea = new Area(I18n._ts(I18n.TextType.XTBS, "Page faults"),
                I18n._s("Shows page fault information"),
                new int[] { GcStatisticAttribute.MAJOR_PAGE_FAULTS.getTimeSeriesIndex(), GcStatisticAttribute.MINOR_PAGE_FAULTS.getTimeSeriesIndex() }, new boolean[2]);
        result.addArea(pageFaultsArea);
        
        Area loadArea = new Area(I18n._ts(I18n.TextType.XTBS, "System Load"),
                I18n._s("Shows the system load average before the GC events "),
                new int[] { 704, 705, 706, 707 }, new boolean[4]);
        // Added last, so this group gets idx 4 and the tag "gc/group_4".
        result.addArea(loadArea);

        return result;
    }

}
