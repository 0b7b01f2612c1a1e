/*
 * Supplies the allocation table that breaks allocated bytes and objects down by class. The
 * constructor builds the column layout. getEntry and getColumn map a row id and a column index
 * onto the inherited statistic. getStatisticName tells the superclass which statistic resource to
 * load beside this provider's resource. Indices 0 and 1 are the class type and the class name, and
 * indices 2 and 3 go to ProviderUtils shifted down by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.ClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClassStatisticProvider extends AllocationTableProvider<ClassStatistic> {

    public ClassStatisticProvider(ResourceName snapshotResource) {
        // The later prepend lands in front, which is why getEntry treats the type column as index
        // 0 and the class column as index 1; the empty header leaves the type column untitled.
        super(snapshotResource, I18n._t(TextType.XTBS, "Allocated Objects"), "views/class_statistic.gif", //$NON-NLS-1$
                ProviderUtils.getBytesAndObjectsSpec(snapshotResource).prepend(
                        I18n._t(TextType.XCOL, "Class"), I18n._t(TextType.XTOL, "The class of the allocated object"), //$NON-NLS-1$//$NON-NLS-2$
                        269, NormalClass.class, "class_name")
                        .prepend(I18n._t(TextType.XCOL, ""), I18n._t(TextType.XTOL, "The type of the allocated object"), //$NON-NLS-1$ //$NON-NLS-2$
                                257, 
                                NormalClassType.class, "class_type")); //$NON-NLS-1$
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            return new NormalClassType(statistic.getKey(id));
        } else if (column == 1) {
            return new NormalClass(statistic.getKey(id));
        }
        // Column 2 becomes 0 (bytes) and column 3 becomes 1 (objects) inside ProviderUtils.
        return ProviderUtils.getEntry(id, column - 2, statistic, this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // The type column has no backing Column, so callers get null for index 0.
            return null;
        } else if (column == 1) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's resource name with the class-statistic
        // creation element, so the statistic is addressed as a sibling of the provider's resource.
        return getResourceName().stripLastElement()
                .addElement(new Elements.CreateClassStatistic());
    }
    
}
