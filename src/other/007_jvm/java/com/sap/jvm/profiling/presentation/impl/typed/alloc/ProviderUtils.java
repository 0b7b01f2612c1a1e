/*
 * Shared helpers for the allocation tables that build the bytes-and-objects column layouts and
 * turn a local column index into either a LongValueColumn or a Quantity entry for a row. There are
 * two layouts: a plain pair (bytes, objects) and a self/total quad (self bytes, self objects,
 * total bytes, total objects). Within a pair, 0 is bytes and 1 is objects. In the quad, indices
 * below 2 address the self value, while 2 and 3 address the total value with two subtracted.
 * Providers strip their own key columns off the index before calling in.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjectsColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

public class ProviderUtils {

    public static TypedColumnSpec getBytesAndObjectsSpec(ResourceName resourceName) {
        // Both columns share the visibility group "Group_1", and their keys are self_bytes and
        // self_objects, the same keys used by the self columns of the self/total layout.
        TypedColumnSpec columnSpec = new TypedColumnSpec("Bytes|Objects"); //$NON-NLS-1$

        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Bytes"), I18n._t(TextType.XTOL, "The number of allocated bytes"), //$NON-NLS-1$ //$NON-NLS-2$
                262, NrOfBytes.class, "self_bytes", //$NON-NLS-1$
                new VisibilitySet("Bytes", "Group_1", I18n._t(TextType.XCOL, "Bytes"), "tables/col_nr_of.gif", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                        I18n._t(TextType.XTOL, "Number of allocated bytes"))); //$NON-NLS-1$

        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Objects"), I18n._t(TextType.XTOL, "The number of allocated objects"), //$NON-NLS-1$ //$NON-NLS-2$
                6, NrOfObjects.class, "self_objects",    //$NON-NLS-1$
                new VisibilitySet("Objects", "Group_1", I18n._t(TextType.XCOL, "Objects"), "tables/col_nr_of.gif", //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                        I18n._t(TextType.XTOL, "Number of allocated objects"))); //$NON-NLS-1$

        return columnSpec;
    }
    
    public static TypedColumnSpec getSelfAndTotalSpec(ResourceName resourceName, final String entity,
            boolean entityPlural, boolean sortedBySelf) {

        // Each of the four columns joins one set from the bytes/objects grouping and one from the
        // self/total grouping; for example, Total Objects belongs to objectsGroup and totalGroup.
        VisibilitySet bytesGroup = new VisibilitySet("Bytes", "1-BytesAndObjects", //$NON-NLS-1$//$NON-NLS-2$ 
                I18n._t(TextType.XCOL, "Bytes"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of allocated bytes")), //$NON-NLS-1$//$NON-NLS-2$  
            objectsGroup = new VisibilitySet("Objects", "1-BytesAndObjects", //$NON-NLS-1$//$NON-NLS-2$
                I18n._t(TextType.XCOL, "Objects"), "tables/col_nr_of.gif", I18n._t(TextType.XTOL, "Number of allocated objects")), //$NON-NLS-1$//$NON-NLS-2$
            selfGroup = new VisibilitySet("Self", "2-SelfAndTotal", //$NON-NLS-1$//$NON-NLS-2$ 
                I18n._t(TextType.XCOL, "Self"), "tables/col_self_nr_of.gif", I18n._t(TextType.XTOL, "Self values")), //$NON-NLS-1$//$NON-NLS-2$  
            totalGroup = new VisibilitySet("Total", "2-SelfAndTotal", //$NON-NLS-1$//$NON-NLS-2$ 
                I18n._t(TextType.XCOL, "Total"), "tables/col_total_nr_of.gif", I18n._t(TextType.XTOL, "Total values")); //$NON-NLS-1$//$NON-NLS-2$   
        TypedColumnSpec columnSpec = new TypedColumnSpec("Bytes|Self|Total"); //$NON-NLS-1$

        // sortedBySelf decides which bytes column carries the 256 bit: Self Bytes when true, Total
        // Bytes when false; the two objects columns never get it.
        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Self Bytes"),
                I18n._t(TextType.XTOL, "The number of bytes allocated directly in {0}", entity),
                6 | (sortedBySelf ? 256 : 0), 
                    NrOfBytes.class, "self_bytes", bytesGroup, selfGroup); //$NON-NLS-1$
        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Self Objects"),
                I18n._t(TextType.XTOL, "The number of objects allocated directly in {0}", entity),
                6, NrOfObjects.class, "self_objects", objectsGroup, selfGroup);    //$NON-NLS-1$
        // The append order fixes the indices used below: self bytes 0, self objects 1, total bytes
        // 2, total objects 3.
        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Total Bytes"),
                I18n._t(TextType.XTOL, "The number of bytes allocated directly and indirectly in {0}", entity),
                2 | (sortedBySelf ? 0 : 256), 
                    NrOfBytes.class, "total_bytes", bytesGroup, totalGroup); //$NON-NLS-1$
        columnSpec.appendColumn(
                I18n._t(TextType.XCOL, "Total Objects"),
                I18n._t(TextType.XTOL, "The number of objects allocated directly and indirectly in {0}", entity),
                2, NrOfObjects.class, "total_objects", objectsGroup, totalGroup);//$NON-NLS-1$

        return columnSpec;
    }

    /**
     * Selection 0 is bytes and 1 is objects; any other value trips the assertion and, with
     * assertions disabled, returns null.
     */
    private static LongValueColumn getColumn(final BytesAndObjectsColumn column, final int selection) {
        switch (selection) {
            case 0:
                return column.getBytesColumn();
            case 1:
                return column.getObjectsColumn();
            default:
                assert false;
                return null;
        }
    }
    
    public static LongValueColumn getColumn(final ValueStatistic<?, BytesAndObjects> statistic, final int column) {
        // The statistic's value column is cast to BytesAndObjectsColumn, so a statistic whose
        // value column has another type fails here with ClassCastException.
        return getColumn((BytesAndObjectsColumn)statistic.getValueColumn(), column);
    }

    public static LongValueColumn getColumn(final SelfAndTotalValueStatistic<?, BytesAndObjects> node, final int column) {
        // Example: column 3 fails this test, so the total column is used with selection 1, giving
        // the total objects column.
        if (column < 2) {
            return getColumn((BytesAndObjectsColumn)node.getSelfColumn(), column);
        }
        return getColumn((BytesAndObjectsColumn)node.getTotalColumn(), column - 2);
    }
    
    /**
     * Builds a bytes or objects quantity from three figures: the row value, the snapshot-wide
     * figure from the provider, and the statistic's overall total.
     */
    private static Quantity getEntry(final BytesAndObjects value, final int column, 
            final BytesAndObjects total, final AllocationProvider provider)  {
        switch (column) {
        case 0:
            return new NrOfBytes(value.getBytes(), provider.getSnapshotBytes(), total.getBytes());
        case 1:
            return new NrOfObjects(value.getObjects(), provider.getSnapshotObjects(), total.getObjects());
        default:
            assert false;
            return null;
    }
    }
    
    public static Quantity getEntry(final int id, final int column, 
            final SelfAndTotalValueStatistic<?, BytesAndObjects> statistic, final AllocationProvider provider) {
        if (column < 2) {
            // The self and total values of a row are both measured against the same overall
            // statistic total.
            return getEntry(statistic.getSelf(id), column, statistic.getTotal(), provider);
        }
        return getEntry(statistic.getTotal(id), column - 2, statistic.getTotal(), provider);
    }
    
    public static Quantity getEntry(final int id, final int column, 
            final ValueStatistic<?, BytesAndObjects> statistic, final AllocationProvider provider) {
        // The no-argument getValue supplies the overall figure that the row value is set against.
        return getEntry(statistic.getValue(id), column, statistic.getValue(), provider);
    }
    
    public static Quantity getEntry(final SelfAndTotalValueTreeNode<?, BytesAndObjects> node, final int column,
            final ValueTreeBase<?, BytesAndObjects, ?> tree, final AllocationProvider provider) {
        // Tree nodes use the tree-wide total as the reference for both self and total values;
        // column 2 yields the node's total bytes.
        if (column < 2) {
            return getEntry(node.getSelf(), column, tree.getTotal(), provider);
        }
        return getEntry(node.getTotal(), column - 2, tree.getTotal(), provider);
    }
    
}
