/*
 * Builds the time series for a time-based sampling snapshot by listening to its sampling events
 * while the inherited AbstractValueTimeSeriesCollection logic walks the event iterator. Each
 * sampling event adds a point to series 0, timed against the first heart beat, and bumps a sample
 * counter. getValuesForValue turns each aggregated TimeAndDist into per-second rates and scaled
 * time distribution ratios, and it resets the counter. create has to register the instance as a
 * handler before createTimeSeries consumes the iterator, or series 0 and the sample rate would
 * stay empty.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.tbs.PerfTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

import java.io.IOException;

public class PerfTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<TimeAndDist> implements
        PerfTimeSeriesCollection, TimeBasedSamplingEventHandler {

    /**
     * Added to event timestamps to move them onto the series' time axis. Zero means it has not
     * been computed yet.
     */
    private long timeOffset = 0;

    /**
     * Counts sampling events since the last getValuesForValue call, which reads it and resets it.
     */
    private long sampleCount = 0;

    public PerfTimeSeriesCollectionImpl(ResourceName name) throws IOException {
        super(name);
    }

    public PerfTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
            throws IOException {
        super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
    }

    public static PerfTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        PerfTimeSeriesCollectionImpl result = new PerfTimeSeriesCollectionImpl(name);
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter,
                I18n.___2("Creating the time series ... (<%> %)"));
        // Registration comes before createTimeSeries so that handle sees every sampling event read
        // during creation.
        it.getEventReader().registerTimeBasedSamplingEventHandler(result);
        result.createTimeSeries(it);
        return result;
    }

    @Override
    protected boolean isHeartBeatBased(int i) {
        // only the first series is not based on the heart beat, all others are
        return i != 0;
    }

    @Override
    protected void getValuesForValue(long[] values, long elapsed, TimeAndDist value) {
        // Rates are value * 1000 / elapsed: 500 units of CPU time over an elapsed value of 2000
        // gives 250. Elapsed must be non-zero here. sampleCount is reset so that the next interval
        // counts from zero.
        values[SAMPLES_PER_SECOND] = sampleCount * 1000 / elapsed;
        sampleCount = 0;
        values[CPU_TIME_PER_SECOND] = (value.getCpuTime()) * 1000 / elapsed;
        values[RUNNABLE_TIME_PER_SECOND] = (value.getTime()) * 1000 / elapsed;
        getTimeRatios(values, value.getCpuTimeDistribution(),INTERPRETED_CPU_TIME_RATIO,COMPILED_CPU_TIME_RATIO,INLINED_CPU_TIME_RATIO,NATIVE_CPU_TIME_RATIO);
        getTimeRatios(values, value.getTimeDistribution(),INTERPRETED_RUNNABLE_TIME_RATIO,COMPILED_RUNNABLE_TIME_RATIO,INLINED_RUNNABLE_TIME_RATIO,NATIVE_RUNNABLE_TIME_RATIO);
    }

    /**
     * Writes each category's share of the total into values at the given indices, scaled by
     * 100000: interpreted 25 and compiled 75 with nothing else gives 25000 and 75000. Tier1 and
     * regular times are summed per category, and native covers all five native components.
     */
    private void getTimeRatios(long[] values, TimeDist distribution, int interpretedIndex, int compiledIndex, int inlinedIndex,
            int nativeIndex)
    {
        long interpretedTime = distribution.getInterpreterTime();
        long compiledTime = distribution.getCompiledTier1Time() + distribution.getCompiledTime();
        long inlinedTime = distribution.getInlinedTier1Time() + distribution.getInlinedTime();
        long nativeTime =  distribution.getNativeCompiledTier1Time() + distribution.getNativeCompiledTime() +
                           distribution.getNativeInlinedTier1Time() + distribution.getNativeInlinedTime() + 
                           distribution.getNativeInterpreterTime();
        long total = interpretedTime + compiledTime + inlinedTime + nativeTime;
        if (total == 0)
        {
            // With no time at all, the divisor becomes 1 so all four ratios come out 0 instead of
            // throwing ArithmeticException.
            total=1;
        }
        // Integer division truncates each share separately, so the four ratios can add up to
        // slightly less than 100000.
        values[interpretedIndex] = (interpretedTime * 100000) / total;
        values[compiledIndex] = (compiledTime * 100000) / total;
        values[inlinedIndex] = (inlinedTime * 100000) / total;
        values[nativeIndex] = (nativeTime * 100000) / total;
    }

    /**
     * Enable and disable responses carry nothing for the time series, so these handlers do
     * nothing.
     */
    public void handle(EnableTimeBasedSamplingResponse response) {

    }

    public void handle(DisableTimeBasedSamplingResponse response) {

    }

    public void handle(EnableTimeBasedSamplingMptResponse response) {

    }

    public void handle(DisableTimeBasedSamplingMptResponse response) {

    }

    /**
     * Maps the event timestamp onto the series time base and records the event's elapsed time in
     * series 0, the one isHeartBeatBased marks as not heart-beat based.
     */
    public void handle(TimeBasedSamplingEvent event) {
        try {
        
            if (timeOffset == 0) {
                // Until the first heart beat is known, the offset can't be computed, so the event
                // is dropped and sampleCount is not incremented either.
                if ( getFirstHeartBeat() == -1) {
                    return;
                }
                long ts = (getFirstHeartBeat() - getProfilingStart()) * 1000;
                // Example: if the first heart beat is 5 after profiling start, ts is 5000. An
                // event timestamp of 2000000 becomes 2000, so the offset is 3000 and this first
                // event lands at 5000.
                timeOffset = ts - event.getTimeStamp() / 1000;
            }
            builders[0].add(timeOffset + event.getTimeStamp() / 1000, event.getElapsedTime());
        } catch (IOException e) {
        }
        // Runs even when add threw an IOException, so such an event still counts toward the
        // samples-per-second rate.
        sampleCount++;        
    }

}
