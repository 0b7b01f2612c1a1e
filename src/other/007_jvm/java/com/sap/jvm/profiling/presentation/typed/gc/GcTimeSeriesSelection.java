/*
 * Holds an ordered list of titled groups, each listing time-series indices picked for GC display.
 * addGroup appends a group, and getTimeSeriesFlat joins the indices of all groups in insertion
 * order. Equality and hashing compare titles, index contents and group order, so two selections
 * built the same way are equal.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GcTimeSeriesSelection {

    public static class Group {
        private String groupTitle;
        private int[] timeSeries;

        public Group(String title, int[] timeSeries) {
            this.groupTitle = title;
            // The caller's array is cloned, so later changes to it leave the group unchanged; a
            // null array throws NullPointerException.
            this.timeSeries = timeSeries.clone();
        }
        
        public String getTitle() {
            return groupTitle;
        }

        public int[] getTimeSeries() {
            return timeSeries;
        }

        @Override
        public int hashCode() {
            // Combines the title hash with the array's content hash, matching equals, which
            // compares contents rather than array identity; the title must be non-null.
            return groupTitle.hashCode() ^ Arrays.hashCode(timeSeries);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Group) {
                Group other = (Group) obj;
                return groupTitle.equals(other.groupTitle) && Arrays.equals(this.timeSeries, other.timeSeries);
            } else {
                return false;
            }
        }
    }

    private ArrayList<Group> selectionGroups;

    public GcTimeSeriesSelection() {
        selectionGroups = new ArrayList<Group>();
    }

    public void addGroup(String title, int[] timeSeries) {
        selectionGroups.add(new Group(title, timeSeries));
    }

    public List<Group> getGroups() {
        return selectionGroups;
    }

    /**
     * Example: groups {0, 2} and {5, 2} give [0, 2, 5, 2]; duplicates across groups are kept.
     */
    public List<Integer> getTimeSeriesFlat() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Group group : selectionGroups) {
            int[] indices = group.getTimeSeries();
            for (Integer index : indices) {
                result.add(index);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Delegates to the list, so the same groups added in a different order give an unequal
        // selection.
        return selectionGroups.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GcTimeSeriesSelection) {
            return selectionGroups.equals(((GcTimeSeriesSelection) obj).selectionGroups);
        } else {
            return false;
        }
    }
}
