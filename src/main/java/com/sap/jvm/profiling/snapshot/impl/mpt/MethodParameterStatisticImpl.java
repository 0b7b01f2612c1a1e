/*
 * Builds, loads and saves a statistic keyed by method parameter spec name. Its self and total
 * values are CPU and elapsed times, and its extra value is an invocation distribution. A statistic
 * comes either from the reader constructor, which decodes a stored one, or from create, which
 * walks the snapshot's time events and lets a creator fill in the rows. write stores it again.
 * Every path goes through the protected constructor, so reading, creating and writing share one
 * column and serializer setup.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.CpuAndElapsedTimeColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MptSpecNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodParameterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.CpuAndElapsedTimeSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;

import java.io.IOException;

/**
 * See {@link MethodParameterStatistic}.
 */
public class MethodParameterStatisticImpl extends SelfTotalAndOtherValueStatisticImpl<
    MptSpecName, CpuAndElapsedTime, InvocationDist> implements MethodParameterStatistic {

    /**
     * Sets up the columns in the order the superclass takes them: the spec name key, self time,
     * total time and their serializer, then the invocation distribution column and its serializer.
     */
    protected MethodParameterStatisticImpl(ResourceName name) {
        super(
            name, 
            new MptSpecNameColumn(), 
            new CpuAndElapsedTimeColumnImpl(), 
            new CpuAndElapsedTimeColumnImpl(), 
            new CpuAndElapsedTimeSerializer(), 
            new InvocationDistColumnImpl(), 
            new InvocationDistSerializer());
    }

    public MethodParameterStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        // The columns must exist before read can decode rows into them, so the plain constructor
        // runs first.
        this(name);
        this.read(reader, I18n.___2("Reading the method parameter statistic ... (<%> %)"), reporter);
    }
    
    public static MethodParameterStatisticImpl create(
            ResourceName name, 
            ProgressReporter reporter) throws IOException {
        // The iterator is opened over the events of the named resource before the empty statistic
        // is built, and reports progress with the given message while it is consumed.
        MptTimeIterator it = MptTimeIterator.get(name, reporter,
            I18n.___2("Creating the method parameter statistic ... (<%> %)"));
        MethodParameterStatisticImpl result = new MethodParameterStatisticImpl(name); 
        // The creator pulls the time events and adds them to the rows under their spec names, so
        // result is only complete once this call returns.
        new MethodParameterStatisticCreator<CpuAndElapsedTime>().fillInStatistic(result, it);
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the superclass using the same column layout that reading expects.
        this.write(writer, I18n.___2("Writing the method parameter statistic ... (<%> %)"), reporter);
    }
}
