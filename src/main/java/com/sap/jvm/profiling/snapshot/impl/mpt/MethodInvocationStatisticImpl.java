/*
 * Builds, loads and saves a statistic keyed by method invocation id. Its self and total values are
 * CPU and elapsed times, and its extra value is an invocation distribution. A statistic comes
 * either from the reader constructor, which decodes a stored one, or from create, which walks the
 * snapshot's time events and lets a creator fill in the rows. write stores it again. Every path
 * goes through the protected constructor, so reading, creating and writing all use the same column
 * and serializer setup.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodInvocationIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodInvocationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.CpuAndElapsedTimeSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;

import java.io.IOException;

/**
 * See {@link MethodInvocationStatistic}.
 */
public class MethodInvocationStatisticImpl extends SelfTotalAndOtherValueStatisticImpl<
    MethodInvocationId, CpuAndElapsedTime, InvocationDist> implements MethodInvocationStatistic {

    /**
     * Sets up the columns in the order the superclass takes them: the invocation id key, self
     * time, total time and their serializer, then the invocation distribution column and its
     * serializer.
     */
    protected MethodInvocationStatisticImpl(ResourceName name) {
        super(
            name,
            new MethodInvocationIdColumn(),
            new CpuAndElapsedTimeColumnImpl(),
            new CpuAndElapsedTimeColumnImpl(),
            new CpuAndElapsedTimeSerializer(),
            new InvocationDistColumnImpl(),
            new InvocationDistSerializer());
    }

    public MethodInvocationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        // The columns must exist before read can decode rows into them, so the plain constructor
        // runs first.
        this(name);
        this.read(reader, I18n.___2("Reading the method invocation statistic ... (<%> %)"), reporter);
    }

    public static MethodInvocationStatisticImpl create(
            ResourceName name,
            ProgressReporter reporter) throws IOException {
        // The iterator is opened over the events of the named resource before the empty statistic
        // is built, and reports progress with the given message while it is consumed.
        MptTimeIterator it = MptTimeIterator.get(name, reporter,
                I18n.___2("Creating the method invocation statistic ... (<%> %)"));
        MethodInvocationStatisticImpl result = new MethodInvocationStatisticImpl(name);
        // The creator pulls the time events from the iterator and adds their values to the rows of
        // result, so result is only complete once this call returns.
        new MethodInvocationStatisticCreator<CpuAndElapsedTime>().fillInStatistic(result, it);
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the superclass using the same column layout that reading expects.
        this.write(writer, I18n.___2("Writing the method invocation statistic ... (<%> %)"), reporter);
    }
}
