/*
 * Presents a statistic keyed by thread annotation value as a table. The annotation slot comes from
 * the last element of the resource name. The slot's key and description are looked up in the
 * profiling session and packed into a ThreadAnnotationContext. That context sets the table title,
 * the icon and the header and tooltip of the first column. It is kept in a field so getEntry can
 * label rows and getStatisticName can name the statistic for the same slot. Column 0 shows the
 * annotation value, and every later column is passed, shifted by one, to ProviderUtils over the
 * self-and-total values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadAnnotationStatistic> {

    /**
     * Built in the constructor from the resource name and shared by getEntry and getStatisticName;
     * it stays null until the constructor's last line runs.
     */
    private ThreadAnnotationContext annotationContext;
    
    public CalledThreadAnnotationStatisticProvider(ResourceName resourceName) {
        // An instance field cannot be read before super returns, so getContext is called again for
        // each argument, and each call queries the session anew. The spec puts the annotation
        // column in front of the self-and-total columns, making it column 0.
        super(resourceName,
              ThreadAnnotationUtil.getAnnotationTitle(getContext(resourceName).getSlot(), getContext(resourceName).getKey()),
              ThreadAnnotationUtil.getAnnotationIconKey(getContext(resourceName).getSlot()),
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
                           .prepend(getContext(resourceName).getColumnDescription(),
                                    getContext(resourceName).getToolTip(),
                                    1,
                                    true,
                                    NormalThreadAnnotation.class,
                                    getContext(resourceName).getKey(),
                                    true,
                                    true));
        // Only now is the context stored, so any overridden method reached from the superclass
        // constructor would still see null here.
        this.annotationContext = getContext(resourceName);
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        // Column 0 is the prepended annotation column: the row's key is turned into a string and
        // paired with the shared context.
        if (column == 0) {
            return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), annotationContext);
        } else {
            // Value columns are shifted down by one so ProviderUtils sees its own index; for
            // example, table column 3 becomes value column 2.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
        }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Uses the same offset as getEntry: index 0 is the statistic's key column and the rest are
        // value columns minus one.
        if (columnIndex == 0)
            return ((CalledThreadAnnotationStatistic)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 1);
    }


    private static ThreadAnnotationContext getContext(ResourceName name) {
        // The last element must be a CreateCalledThreadAnnotationStatisticProvider, otherwise the
        // cast throws ClassCastException.
        Elements.CreateCalledThreadAnnotationStatisticProvider providerElement = (Elements.CreateCalledThreadAnnotationStatisticProvider) name.getLastElement();
        ProfilingSession session = name.getSession();
        UTF8String key = session.getAnnotationKey(providerElement.getAnnotationSlot());
        UTF8String desc = session.getAnnotationDescription(providerElement.getAnnotationSlot());
        // If the session has no key or description for the slot, a null string is stored instead
        // of failing.
        return new ThreadAnnotationContext(providerElement.getAnnotationSlot(),
                                           key == null ? null : key.toString(),
                                           desc == null ? null : desc.toString());
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the provider element at the end of the name with the statistic-creating element
        // for the same slot, so both names share the same prefix.
        return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledThreadAnnotationStatistic(annotationContext.getSlot()));
    }
}
