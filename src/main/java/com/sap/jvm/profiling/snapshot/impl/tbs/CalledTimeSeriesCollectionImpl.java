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
import com.sap.jvm.profiling.snapshot.tbs.CalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;

import java.io.IOException;

/**
 * Time series collection where series 0 is filled directly from time based sampling events. The
 * other series are derived per heartbeat from TimeAndDist values.
 */
public class CalledTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<TimeAndDist> implements CalledTimeSeriesCollection, TimeBasedSamplingEventHandler {

	/**
	 * For time stamp calculation.
	 */
	private long timeOffset = 0;
	
	/**
	 * Samples counted since the last heartbeat value. getValuesForValue resets it, so each rate
	 * covers one interval only.
	 */
	private long sampleCount = 0;
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param name Resource name of the data structure.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CalledTimeSeriesCollectionImpl(ResourceName name) throws IOException {
		super(name);
	}

	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Reader from which to read the resource.
	 * @param name Resource name of the data structure.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CalledTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
	}
	
	/**
	 * Creates a time series collection from the given iterator.
	 * 
	 * @param name The name used for the time series.
	 * @param reporter Reports the progress of the iterator.
	 * @return A called time series collection.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CalledTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		CalledTimeSeriesCollectionImpl result = new CalledTimeSeriesCollectionImpl(name);
		PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
		// This must be registered before createTimeSeries, because the events are delivered while
		// the iterator is consumed.
		it.getEventReader().registerTimeBasedSamplingEventHandler(result);
		result.createTimeSeries(it);
		return result;
	}

	@Override
	protected boolean isHeartBeatBased(int index) {
		// Only series 0 is fed by handle(); every other index is computed from heartbeats.
		return index != 0;
	}

	@Override
	protected void getValuesForValue(long[] values, long elapsed, TimeAndDist v) {
		// elapsed is the divisor for every rate here, so it must not be 0. Rates are scaled by
		// 1000: 50 samples over an elapsed of 2000 give 25.
		values[SAMPLES_PER_SECOND] = (sampleCount * 1000) / elapsed;
		sampleCount = 0;

		values[CPU_TIME_PER_SECOND] = (v.getCpuTime() * 1000) / elapsed;
		values[RUNNABLE_TIME_PER_SECOND] = (v.getTime() * 1000) / elapsed;
		
		// Indices 4 to 7 and 8 to 11 each hold the interpreted, compiled, inlined and native
		// shares, in that order.
		getTimeRatios(values, v.getCpuTimeDistribution(), INTERPRETED_CPU_TIME_RATIO, COMPILED_CPU_TIME_RATIO, INLINED_CPU_TIME_RATIO, NATIVE_CPU_TIME_RATIO);
		getTimeRatios(values, v.getTimeDistribution(), INTERPRETED_RUNNABLE_TIME_RATIO, COMPILED_RUNNABLE_TIME_RATIO, INLINED_RUNNABLE_TIME_RATIO, NATIVE_RUNNABLE_TIME_RATIO);
	}
	/**
	 * Writes each share of the distribution in thousandths of a percent, so 1 out of a total of 4
	 * gives 25000 (25.000%). Tier1 and plain times are summed per kind, and every native variant
	 * counts as native.
	 */
	private void getTimeRatios(long[] values, TimeDist dist, int interpretedIndex, int compiledIndex, int inlinedIndex, int nativeIndex) {

		long interpretedTime = dist.getInterpreterTime();
		long compiledTime = dist.getCompiledTier1Time() + dist.getCompiledTime();
		long inlinedTime = dist.getInlinedTier1Time() + dist.getInlinedTime();
		long nativeTime = dist.getNativeCompiledTier1Time() + dist.getNativeCompiledTime() + dist.getNativeInlinedTier1Time() + dist.getNativeInlinedTime() + dist.getNativeInterpreterTime(); 
		
		long total = interpretedTime + compiledTime + inlinedTime + nativeTime;
		// An empty distribution gives 0 for every share instead of dividing by zero.
		if (total == 0) total = 1;
		
		values[interpretedIndex] = (interpretedTime * 100 * 1000) / total;
		values[compiledIndex] = (compiledTime * 100 * 1000) / total;
		values[inlinedIndex] = (inlinedTime * 100 * 1000) / total;
		values[nativeIndex] = (nativeTime * 100 * 1000) / total;
	}

	public void handle(EnableTimeBasedSamplingResponse response) {
	}

	public void handle(DisableTimeBasedSamplingResponse response) {
	}

	public void handle(EnableTimeBasedSamplingMptResponse response) {
	}

	public void handle(DisableTimeBasedSamplingMptResponse response) {
	}

	public void handle(TimeBasedSamplingEvent event) {
		try {
			// 0 means the offset has not been computed yet.
			if (timeOffset == 0) {
				// Events that arrive before the first heartbeat are dropped and are not counted in
				// sampleCount.
				if (getFirstHeartBeat() == -1 ) {
					// skip till we have a heartbeat!
					return;
				}
				
				// calculate the offset for the timestamp
				long ts = (getFirstHeartBeat() - getProfilingStart()) * 1000;
				// Maps event time stamps (divided by 1000) onto the heartbeat scale. A first
				// heartbeat 5 after profiling start gives 5000; an event stamp of 2000000 gives
				// 2000, so the offset is 3000 and that event lands at 5000.
				timeOffset = ts - (event.getTimeStamp() / 1000);
			}
			builders[0].add(timeOffset + (event.getTimeStamp() / 1000), event.getElapsedTime());
		}
		catch (IOException e) {
		}
		sampleCount++;
	}


}
