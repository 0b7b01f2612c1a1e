/*
 * Builds the column specifications and table cells for GC statistic and GC event views. The two
 * spec builders append one column per statistic element, and the event builder adds the caller's
 * event elements after those. Each column gets its display flags from getColumnFlags and an
 * errata-marked name from appendColumn. A '|'-joined list of column tags picks which columns are
 * visible by default. The getEntry overloads read a tree node's value and the overall totals from
 * a value statistic. They hand both to the attribute classes to build one cell.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcErrata;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ProviderUtils {

    /**
     * Candidate default-visible columns for the plain GC statistic view, in display order;
     * applicableDefaultColumnsGcStatistic drops those not applicable to the session and GC type.
     */
    private static final StatisticValueElement[] DEFAULT_COLUMNS_GC_STATISTIC = new StatisticValueElement[]{
            GcStatisticValueElement.MAX_PAUSE_TIME, GcStatisticValueElement.TIME_STAMP,
            GcStatisticValueElement.GC_CAUSE, GcStatisticValueElement.GC_TYPE,
            GcStatisticValueElement.COLLECTION_SET, GcStatisticValueElement.PROMOTION_FAILURES,
            GcStatisticValueElement.BYTES_IN_NON_PERM_BEFORE_AND_AFTER,
            GcStatisticValueElement.BYTES_IN_NON_PERM_DIFFERENCE};

    /**
     * Loads the snapshot behind the resource to learn its GC type, then keeps only the default
     * columns whose element reports itself applicable. The snapshot must be a GcSnapshot; with
     * assertions off, any other snapshot fails at the cast instead.
     */
    private static StatisticValueElement[] applicableDefaultColumnsGcStatistic(ResourceName resource) {
        ProfilingSession session = resource.getSession();

        Snapshot snapshot = SnapshotResourceManagerFactory.get(session).getSnapshot(resource);
        assert snapshot instanceof GcSnapshot;
        GcType gcType = ((GcSnapshot) snapshot).getGcType();
        return Arrays.stream(DEFAULT_COLUMNS_GC_STATISTIC)
                .filter(e -> e.isApplicable(session, gcType, null))
                .toArray(StatisticValueElement[]::new);
    }

    /**
     * Appends every GcStatisticValueElement in enum order, so a column index equals the element's
     * ordinal, which the private getEntry relies on. Only the applicable defaults are visible at
     * first.
     */
    public static TypedColumnSpec getGcValueSpec(ResourceName resource) {
        GcStatisticValueElement[] columns = GcStatisticValueElement.values();

        TypedColumnSpec result = new TypedColumnSpec(getColumnVisibility(applicableDefaultColumnsGcStatistic(resource)));

        ProfilingSession session = resource.getSession();
        for (GcStatisticValueElement attribute : columns) {
            GcStatisticAttribute attr = GcStatisticAttribute.getAttributeForElement(attribute);

            int flags = getColumnFlags(attr, false);
            appendColumn(attr, flags, session, result);
        }

        return result;
    }

    /**
     * Appends all statistic columns first, then the given event columns in list order. Default
     * visibility comes straight from the caller's tag strings, not from applicability checks.
     */
    public static TypedColumnSpec getGcEventValueSpec(ResourceName resource, List<GcEventStatisticValueElement> columns,
            List<String> defaults) {
        ProfilingSession session = resource.getSession();

        GcStatisticValueElement[] statisticColumns = GcStatisticValueElement.values();

        TypedColumnSpec result = new TypedColumnSpec(getColumnVisibility(defaults));

        for (GcStatisticValueElement column : statisticColumns) {
            GcStatisticAttribute attr = GcStatisticAttribute.getAttributeForElement(column);

            int flags = getColumnFlags(attr, true);
            appendColumn(attr, flags, session, result);
        }

        for (GcEventStatisticValueElement column : columns) {
            GcEventAttribute attr = GcEventAttribute.getAttributeForElement(column);

            int flags = getColumnFlags(attr, true);
            appendColumn(attr, flags, session, result);
        }

        return result;
    }

    /**
     * Assumes the statistic's value column is a GcStatisticValuesColumn; any other kind fails at
     * the cast.
     */
    public static Column getColumn(ValueStatistic<?, GcStatisticValue> statistic, int column) {
        return ((GcStatisticValuesColumn) statistic.getValueColumn()).getColumn(column);
    }

    /**
     * Maps a column index to the element with that ordinal, matching the column order built by
     * getGcValueSpec. An index outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private static ProviderEntry getEntry(GcStatisticValue value, int column, GcStatisticValue totals) {
        GcStatisticValueElement element = GcStatisticValueElement.values()[column];

        return GcStatisticAttribute.getEntry(element, value, totals);
    }

    public static ProviderEntry getEntry(int origTreeNode, int column,
            ValueStatistic<?, GcStatisticValue> totals, GcProvider gcSummary) {
        // Passes the node's own value together with the overall totals so the attribute can build
        // the entry from both.
        return getEntry(totals.getValue(origTreeNode), column, totals.getValue());
    }

    public static ProviderEntry getEntry(int origTreeNode, StatisticValueElement element,
            GcEventValueStatistic totals, GcEventValueStatisticProvider provider) {
        GcEventStatisticValue value = totals.getValue(origTreeNode);
        GcEventStatisticValue totalsValue = totals.getValue();

        // Statistic elements are read from the GC statistic data nested in each event value. Any
        // other element is cast to GcEventStatisticValueElement, so an element of a third kind
        // throws ClassCastException.
        if (element instanceof GcStatisticValueElement) {
            return GcStatisticAttribute.getEntry((GcStatisticValueElement) element, value.getGcStatisticData(),
                    totalsValue.getGcStatisticData());
        } else {
            return GcEventAttribute.getEntry((GcEventStatisticValueElement) element, totals.getValue(origTreeNode),
                    totals.getValue());
        }
    }

    /**
     * Converts elements to their column tags and reuses the string-list overload.
     */
    private static String getColumnVisibility(StatisticValueElement[] columns) {
        ArrayList<String> columnNames = new ArrayList<String>(columns.length);

        for (StatisticValueElement statCol : columns) {
            columnNames.add(statCol.getColumnTag());
        }

        return getColumnVisibility(columnNames);
    }

    /**
     * Joins tags with '|' and adds no separator before the first one. For example, ["a","b","c"]
     * gives "a|b|c", and an empty list gives "".
     */
    private static String getColumnVisibility(List<String> columns) {
        StringBuilder visbility = new StringBuilder();

        boolean sep = true;
        for (String statCol : columns) {
            if (!sep) {
                visbility.append("|");
            }

            visbility.append(statCol);

            sep = false;
        }

        return visbility.toString();
    }

    private static void appendColumn(Attribute<?> attr, int flags, ProfilingSession session, TypedColumnSpec result) {
        // When errata text exists for this element on the session's system, the visible column
        // name gets a superscript-one marker and the description gets a matching footnote. The
        // VisibilitySet fetches the name and description again, so it gets them without the
        // marker.
        String errata = GcErrata.getErrataText(attr.getValueElement(), session.getSystemInfo());

        String columnName = attr.getColumnName(session);
        String description = attr.getLongDescription(session);

        if (errata != null) {
            columnName = columnName + " ¹";
            description = description + "\n¹⁾ " + errata;
        }

        result.appendColumn(columnName, description, flags, attr.getType(), attr.getValueElement().getColumnTag(),
                new VisibilitySet(attr.getValueElement().getColumnTag(), "Group_1", attr.getColumnName(session),
                        "types/fixme.gif", attr.getLongDescription(session)));
    }

    /**
     * Keyed by Object so a lookup with any StatisticValueElement works. Here GC_TYPE and GC_CAUSE
     * each get bit value 8 added to their flags.
     */
    private static final HashMap<Object, Integer> typeFlags = new HashMap<Object, Integer>();

    static {
        typeFlags.put(GcStatisticValueElement.GC_TYPE, Integer.valueOf(8));
        typeFlags.put(GcStatisticValueElement.GC_CAUSE, Integer.valueOf(8));
    }

    private static final HashMap<Object, Integer> removeFlags = new HashMap<Object, Integer>();

    static {
        // cumulative values get no sum and average flags
        int flags = 4100;

        // Matches by enum name prefix, so any element whose name starts with CUMULATIV is covered
        // without being listed.
        for (GcStatisticValueElement elem : GcStatisticValueElement.values()) {
            if (elem.name().startsWith("CUMULATIV")) {
                removeFlags.put(elem, Integer.valueOf(flags));
            }
        }
    }

    /**
     * Flags are built in a fixed order: the attribute's own flags, then 2 always, then 0x100 for
     * the max pause time in the statistic view or for the duration in the event view, then the
     * typeFlags bits. The removeFlags mask is applied last, so its clearing wins over anything
     * added earlier. For example, own flags 0 for GC_TYPE gives 0|2|8 = 10. For a CUMULATIV
     * element with own flags 4102, clearing 4100 leaves 2.
     */
    private static int getColumnFlags(Attribute<?> attribute, boolean eventStat) {

        int result = attribute.getColumnFlags();

        result = result | 2;

        StatisticValueElement elem = attribute.getValueElement();

        if (elem == GcStatisticValueElement.MAX_PAUSE_TIME && !eventStat
                || elem == GcEventStatisticValueElement.DURATION && eventStat) {
            result = result | 0x100;
        }

        Integer flagDelta = typeFlags.get(elem);

        if (flagDelta != null) {
            result = result | flagDelta.intValue();
        }

        flagDelta = removeFlags.get(elem);

        if (flagDelta != null) {
            result = result & (~flagDelta.intValue());
        }

        return result;
    }
}
