/*
 * Holds a statistic keyed by MptSpecName whose values are TimeAndDist pairs plus an InvocationDist
 * extra value, with storage and serialization handled by SelfTotalAndOtherValueStatisticImpl. An
 * instance comes into being in one of two ways: the reading constructor deserializes it from a
 * ResourceReader, and create builds it by feeding an event iterator through
 * MethodParameterStatisticCreator. Both paths first build an empty statistic with the protected
 * constructor and then fill it. write stores it again through the inherited write with its own
 * progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MptSpecNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodParameterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.tbs.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class MethodParameterStatisticImpl 
    extends SelfTotalAndOtherValueStatisticImpl<MptSpecName, TimeAndDist,InvocationDist>
        implements MethodParameterStatistic
{

    protected MethodParameterStatisticImpl(ResourceName name) {
        // Passes the key column, two TimeAndDist columns with their serializer, and the
        // InvocationDist column with its serializer, in the argument order the superclass
        // constructor takes them.
        super(name, new MptSpecNameColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(),
                new TimeAndDistSerializer(),new InvocationDistColumnImpl(),new InvocationDistSerializer());
    }

    public MethodParameterStatisticImpl(ResourceReader reader, ResourceName name,ProgressReporter reporter) throws IOException
    {
        this(name);
        // Runs only after this(name) has set up the columns and serializers, so the inherited read
        // can fill the still empty statistic and report progress under this message.
        read(reader, I18n.___2("Reading the method parameter statistic ... (<%> %)"), reporter);
    }

    public static MethodParameterStatisticImpl create(ResourceName name,ProgressReporter reporter) throws IOException
    {
        // Gets an iterator over the events that belong to this resource name, with the creation
        // message attached to the reporter.
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name,
            reporter,I18n.___2("Creating the method parameter statistic ... (<%> %)"));
        MethodParameterStatisticImpl result = new MethodParameterStatisticImpl(name);
        // The creator consumes the iterator and adds its values to result, so the statistic is
        // complete when it is returned.
        new MethodParameterStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
        return result;
    }


    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Delegates to the inherited write and supplies the progress message for this statistic
        // type.
        write(writer, I18n.___2("Writing the method parameter statistic ... (<%> %)"), reporter);
    }
}
