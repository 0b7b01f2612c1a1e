/*
 * Holds a statistic keyed by method Parameter values, with TimeAndDist values and an
 * InvocationDist extra value managed by SelfTotalAndOtherValueStatisticImpl. The reading
 * constructor deserializes an instance from a ResourceReader. The static create builds one by
 * running an event iterator through ParameterValuesStatisticCreator. Both start from the protected
 * constructor, and write serializes the result with its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ParameterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ParameterValuesStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.tbs.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class ParameterValuesStatisticImpl extends SelfTotalAndOtherValueStatisticImpl<Parameter, TimeAndDist,  InvocationDist> implements
        ParameterValuesStatistic {

    protected ParameterValuesStatisticImpl(ResourceName name) {
        // Unlike the other key columns, ParameterColumn is built from the session of the resource
        // name, so that session has to be available when the statistic is constructed.
        super(name, new ParameterColumn(name.getSession()), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(),
                new TimeAndDistSerializer(), new InvocationDistColumnImpl(), new InvocationDistSerializer());
    }

    public ParameterValuesStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
            throws IOException {
        this(name);
        // Fills the instance that this(name) prepared with columns and serializers, reporting
        // progress under the value statistic message.
        read(reader, I18n.___2("Reading the method parameter value statistic ... (<%> %)"), reporter);
    }

    public static ParameterValuesStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        // Gets the event stream for this resource name and attaches the creation message to the
        // reporter.
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter,
                I18n.___2("Creating the method parameter value statistic ... (<%> %)"));
        ParameterValuesStatisticImpl result = new ParameterValuesStatisticImpl(name);
        // The creator reads all events from the iterator and adds the values to result, keyed by
        // parameter.
        new ParameterValuesStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
        return result;
    }
    
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Delegates to the inherited write and supplies this statistic's progress message.
        write(writer, I18n.___2("Writing the method parameter value statistic ... (<%> %)"), reporter);
    }

}
