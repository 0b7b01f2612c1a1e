/*
 * Turns a snapshot's invocation and time events into time series of invocations, CPU time and
 * elapsed time per second, plus the number of calls in progress. create builds the collection from
 * a new iterator and keeps that iterator's empty value, so filler entries can be recognised by
 * identity. The reader constructor loads a stored collection instead. The superclass's
 * createTimeSeries calls handleValue and getValuesForValue, and these two callbacks share the
 * ongoing-call counters.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.MptTimeSeriesCollection;

import java.io.IOException;

/**
 * See {@link MptTimeSeriesCollection}.
 */
public class MptTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<InvocationsAndTime> 
            implements MptTimeSeriesCollection {

    /**
     * Compared by identity (==), not equals. It stays null for a collection that was read rather
     * than created.
     */
    private InvocationsAndTime emptyValue;
    /**
     * Running count of calls in progress, updated by handleValue. previousOngoingCalls holds the
     * count as it was at the last point produced.
     */
    private long ongoingCalls;
    private long previousOngoingCalls;

    public MptTimeSeriesCollectionImpl(ResourceName name) throws IOException {
        super(name);
        this.ongoingCalls = 0;
        this.previousOngoingCalls = 0;
    }

    public MptTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }

    public static MptTimeSeriesCollectionImpl create(
            ResourceName name, ProgressReporter reporter) throws IOException {
        MptTimeSeriesCollectionImpl result = new MptTimeSeriesCollectionImpl(name);
        Snapshot snapshot = 
            SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        MptInvocationAndTimeIterator iterator = new MptInvocationAndTimeIterator(snapshot, name, reporter,
            I18n.___2("Creating the time series ... (<%> %)"));
        // The empty value must be captured before createTimeSeries runs, because both callbacks
        // compare against it.
        result.emptyValue = iterator.getEmptyValue();
        result.createTimeSeries(iterator);
        return result;
    }

    @Override
    protected void getValuesForValue(long[] values, long elapsed, InvocationsAndTime value) {
        // Each total is scaled by 1000 and divided by elapsed, with integer division; for example,
        // 5 invocations with an elapsed of 2000 give 5*1000/2000 = 2. elapsed must be nonzero
        // because it is a divisor.
        values[INVOCATION_COUNT_PER_SECOND] = (value.getInvocations().getTotalInvocations()*1000l)/elapsed;
        values[CPU_TIME_PER_SECOND] = (value.getCpuTime()*1000l)/elapsed;
        values[ELAPSED_TIME_PER_SECOND] = (value.getElapsedTime()*1000l)/elapsed;
        // An empty value reports the count from the previous point, and any other value reports
        // the current count. In both cases the current count becomes the previous one for the next
        // call.
        values[ONGOING_CALLS] = value == this.emptyValue ? this.previousOngoingCalls : this.ongoingCalls;
        this.previousOngoingCalls = ongoingCalls;
    }

    @Override
    protected void handleValue(InvocationsAndTime value) {
        // Empty values carry no call start or end, so they leave the counter alone.
        if (value == this.emptyValue) {
            return;
        }
        assert value.getInvocations().getTotalInvocations() >= 0 && value.getInvocations().getTotalInvocations() <= 1;
        // Each real value is one call event: one invocation counts as a start and raises the
        // count, and zero invocations counts as an end and lowers it.
        if (value.getInvocations().getTotalInvocations() == 0) {
            this.ongoingCalls--;
        } else {
            this.ongoingCalls++;
        }
    }
    
}
