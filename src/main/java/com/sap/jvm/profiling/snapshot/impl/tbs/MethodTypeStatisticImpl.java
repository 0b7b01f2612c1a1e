/*
 * Holds a statistic that maps each MethodFilter to an accumulated TimeAndDist value, on top of
 * ValueStatisticImpl with a MethodFilter key column. The reading constructor fills an empty
 * instance from a ResourceReader. create fills one from the profiling data, using the filters
 * carried by the last element of the resource name. write serializes the statistic through the
 * inherited write.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodFilterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodTypeStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class MethodTypeStatisticImpl extends ValueStatisticImpl<MethodFilter, TimeAndDist> implements MethodTypeStatistic {

    protected MethodTypeStatisticImpl(ResourceName name) {
        // Sets up the key column, the value column and the value serializer that the inherited
        // read and write depend on.
        super(name, new MethodFilterColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
    }

    public MethodTypeStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        // Fills the statistic that this(name) created, reporting progress with this message.
        read(reader, I18n.___2("Reading the method type statistic ... (<%> %)"), reporter);
    }

    public static MethodTypeStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        // Gets an array of iterators rather than a single event iterator, and hands the whole
        // array to the creator below.
        PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method type statistic ... (<%> %)"), false);
        // The cast throws ClassCastException unless the name's last element is a
        // CreateMethodTypeStatistic, so create only accepts names built for this statistic type.
        Elements.CreateMethodTypeStatistic element = (Elements.CreateMethodTypeStatistic) name.getLastElement();
        MethodFilter[] filters = element.getFilters();
        MethodTypeStatisticImpl result = new MethodTypeStatisticImpl(name);
        // The creator is given the filters that become the keys, then it consumes every iterator
        // to fill result.
        new MethodTypeStatisticCreator<TimeAndDist>(filters).fillInStatistic(result, its);
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Delegates to the inherited write and supplies this statistic's progress message.
        write(writer, I18n.___2("Writing the method type statistic ... (<%> %)"), reporter);
    }
}
