/*
 * Groups time-series indices into titled areas, each with a secondary flag per series, and keeps
 * the areas in insertion order. addArea stamps each area with its position, which getTag turns
 * into a tag string. getTimeSeriesFlat concatenates all indices, getDefault builds the stock set
 * of five areas, and selections compare equal when their area lists match in order.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GcTimeSeriesSelection {
    public static class Area {
        private final String groupTitle;
        private final String description;        
        private final int[] timeSeries;
        private final boolean[] secondary;
        /**
         * Position in the owning selection, set by addArea; adding the same area to another
         * selection overwrites it.
         */
        public int idx;

        public Area(String title, int[] timeSeries) {
            // Without explicit flags, every series gets false, one flag per index.
            this(title, null, timeSeries, new boolean[timeSeries.length]);
        }        
        public Area(String title, String description, int[] timeSeries, boolean[] secondary) {
            this.groupTitle = title;
            this.description = description;
            // Both arrays are cloned here, so later changes to the caller's arrays do not reach
            // the area, though the getters below hand out these internal arrays directly.
            this.timeSeries = timeSeries.clone();
            this.secondary = secondary.clone();
        }
        public String getTitle() {
            return groupTitle;
        }
        public String getDescription() {
            // Falls back to the title when no description was given, as with the two-argument
            // constructor.
            return description != null ? description : groupTitle;
        }
        public int[] getTimeSeries() {
            return timeSeries;
        }
        public boolean[] getSecondary() {
            return secondary;
        }
        public String getTag() {
            return "gc/group_" + idx;
        }
        /**
         * Hash and equality use only the title and the indices; description, secondary flags and
         * idx are ignored, and a null title throws NullPointerException here.
         */
        public int hashCode() {
            return groupTitle.hashCode() ^ Arrays.hashCode(timeSeries);
        }
        public boolean equals(Object obj) {
            if(obj instanceof Area) {
                Area other = (Area)obj;
                return this.groupTitle.equals(other.groupTitle) && Arrays.equals(this.timeSeries, other.timeSeries);
            } else {
                return false;
            }
        }
    }

    private ArrayList<Area> selectionAreas = new ArrayList<Area>();
    
    public void addArea(String title, int[] timeSeries) {
        Area newArea = new Area(title, timeSeries);
        addArea(newArea);
    }
    
    public void addArea(Area group) {
        // The index equals the list size before adding, so areas are numbered 0, 1, 2 in insertion
        // order and their tags read gc/group_0, gc/group_1 and so on.
        group.idx = selectionAreas.size();
        this.selectionAreas.add(group);
    }
    
    public List<Area> getAreas() {
        // Returns the live list, so changes made through it skip the numbering done by addArea.
        return this.selectionAreas;
    }
    
    /**
     * Concatenates indices in area order and keeps duplicates: areas [1,2] and [2,3] give
     * [1,2,2,3].
     */
    public List<Integer> getTimeSeriesFlat() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Area group : selectionAreas) {
            for (int i : group.getTimeSeries()) {
                Integer index = Integer.valueOf(i);
                result.add(index);
            }
        }
        return result;
    }

    public int hashCode() {
        return selectionAreas.hashCode();
    }

    public boolean equals(Object obj) {
        if(obj instanceof GcTimeSeriesSelection) {
            return this.selectionAreas.equals(((GcTimeSeriesSelection)obj).selectionAreas); 
        } else {
            return false;
        }
    }

    public static GcTimeSeriesSelection getDefault() {
        GcTimeSeriesSelection result = new GcTimeSeriesSelection();

        Area durationArea = new Area(I18n._t(I18n.TextType.XTBS,"Durations"), I18n.___2("Shows duration related GC statistic attributes"), 
                new int[]{
                    GcStatisticAttribute.MAX_PAUSE_TIME.getTimeSeriesIndex(),
                    GcStatisticAttribute.CPU_TIME.getTimeSeriesIndex(),
                    613
                    },               
                new boolean[3]);
        result.addArea(durationArea);
        
        Area heapArea = new Area(I18n._t(I18n.TextType.XTBS,"Heap"), I18n.___2("Shows heap memory usage information"), 
                new int[]{                        
                    GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC.getTimeSeriesIndex(),
                    GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC.getTimeSeriesIndex()
                    }, 
                new boolean[]{false, true});
        result.addArea(heapArea);

        Area promotionArea = new Area(I18n._t(I18n.TextType.XTBS,"Bytes Promoted"), 
                I18n.___2("Shows the amounts of memory that survived young GCs and got promoted to old generation"), 
                new int[]{                        
                    615,
                    614
                    },
                new boolean[2]);
        result.addArea(promotionArea);

        Area pageFaultsArea = new Area(I18n._t(I18n.TextType.XTBS,"Page faults"), I18n.___2("Shows page fault information"), 
                new int[]{                        
                    GcStatisticAttribute.MAJOR_PAGE_FAULTS.getTimeSeriesIndex(),
                    GcStatisticAttribute.MINOR_PAGE_FAULTS.getTimeSeriesIndex()
                    },
                new boolean[2]);
        result.addArea(pageFaultsArea);
        
        Area loadArea = new Area(I18n._t(I18n.TextType.XTBS,"System Load"), I18n.___2("Shows the system load average before the GC events "), 
                new int[]{                        
                    616, 617, 618, 619 
                    },
                new boolean[4]);
        result.addArea(loadArea);

        return result;
    }
}
