/*
 * Detects resource values that grow over a series of thread dumps. For each ResourceLeakType,
 * computeValues reads one value per dump. examineValues then fits a least-squares line of value
 * against milliseconds since the first dump. A hint is produced only when the min-to-max spread
 * exceeds the type's lower bound and the slope is positive. Its factor combines the observed time
 * span in minutes with the per-second slope relative to the type's limit.
 */
package com.sap.jvm.profiling.snapshot.impl.thread.compare.hints;

import com.sap.jvm.profiling.snapshot.thread.compare.hints.ResourceLeakType;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintConfidence;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintResourceLeak;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintUrgency;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;

import java.util.LinkedList;
import java.util.List;

public class ThreadDumpHintResourceLeakImpl extends ThreadDumpHintImpl implements ThreadDumpHintResourceLeak {

	private double trendFactor;

	private ResourceLeakType resourceType;
	private double minValue;
	private double maxValue;
	private double valueGradient;
	/**
	 * One value per dump in dump order, shifted so that the first value is not negative.
	 */
	double[] values;

	protected ThreadDumpHintResourceLeakImpl(ResourceLeakType valueType, double minValue, double maxValue, double valueGradient, double[] values,
			double trendFactor, ThreadDumpsSummary summary) {
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, trendFactor);
		this.trendFactor = trendFactor;

		this.resourceType = valueType;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.valueGradient = valueGradient;
		this.values = values;
	}

	public static List<ThreadDumpHintResourceLeakImpl> generateHints(ThreadDumpsSummary summary) {
		List<ThreadDumpHintResourceLeakImpl> result = new LinkedList<ThreadDumpHintResourceLeakImpl>();

		for (ResourceLeakType valueType : ResourceLeakType.values()) {
			result.addAll(examineValues(valueType, summary));
		}

		return result;
	}

	private static List<ThreadDumpHintResourceLeakImpl> examineValues(ResourceLeakType resourceType, ThreadDumpsSummary summary) {
		List<ThreadDumpHintResourceLeakImpl> result = new LinkedList<ThreadDumpHintResourceLeakImpl>();

		ThreadDumpValue.ValueGetter getter = ThreadDumpValue.createGetter(resourceType);

		double[] values = computeValues(getter, summary);

		// A slope needs at least two points, so zero or one dump yields no hint.
		if (values.length <= 1) {
			return result;
		}

		ThreadDumps threadDumps = summary.getThreadDumps();

		// Times are relative to the first dump, so times[last] is the total observed span in
		// milliseconds.
		long[] times = new long[values.length];
		for (int i = 0; i < values.length; ++i) {
			times[i] = threadDumps.getTimeStamp(i) - threadDumps.getTimeStamp(0);
		}

		double meanTime = 0;
		double meanValue = 0;
		double minValue = Double.MAX_VALUE;
		double maxValue = Double.MIN_VALUE;
		for (int i = 0; i < values.length; ++i) {
			meanTime += times[i];
			meanValue += values[i];
			minValue = Math.min(minValue, values[i]);
			maxValue = Math.max(maxValue, values[i]);
		}
		meanTime /= values.length;
		meanValue /= values.length;

		// These sums give the least-squares slope Σ(dt·dv)/Σ(dt²) in value units per millisecond.
		double sumSquareTimeDist = 0;
		double sumTimeDistValueDist = 0;
		for (int i = 0; i < values.length; ++i) {
			double deltaTime = times[i] - meanTime;
			double deltaValue = values[i] - meanValue;
			sumSquareTimeDist += deltaTime * deltaTime;
			sumTimeDistValueDist += deltaTime * deltaValue;
		}

		double increase = maxValue - minValue;

		// The sum of squared time deltas is zero when all timestamps are equal, and the check
		// avoids dividing by it.
		if ((sumSquareTimeDist > 0) && (increase > ThreadDumpValue.lowerBound(resourceType))) {
			// gradient per second
			double growthRate = 1000 * sumTimeDistValueDist / sumSquareTimeDist;
			if (growthRate > 0) {
				// Converts the total span from milliseconds to minutes.
				double totalTime = times[times.length - 1] / 60000.0;
				double factorTime = getPercentage(totalTime, 0.4);
				double factorGrowth = getPercentage(factorTime * growthRate / ThreadDumpValue.limitPerSecond(resourceType), 1);
				result.add(new ThreadDumpHintResourceLeakImpl(resourceType, minValue, maxValue, growthRate, values, factorGrowth, summary));
			}
		}

		return result;
	}

	private static double[] computeValues(ThreadDumpValue.ValueGetter getter, ThreadDumpsSummary summary) {
		ThreadDumps threadDumps = summary.getThreadDumps();
		ThreadDump[] dumps = threadDumps.getThreadDumps();
		double[] result = new double[dumps.length];

		for (int dumpIndex = 0; dumpIndex < dumps.length; ++dumpIndex) {
			result[dumpIndex] = getter.getValue(summary, dumpIndex);
		}

		// A negative first value shifts the whole series up so that it starts at zero; the slope
		// is unaffected.
		if ((result.length > 0) && (result[0] < 0)) {
			double shift = -result[0];
			for (int dumpIndex = 0; dumpIndex < dumps.length; ++dumpIndex) {
				result[dumpIndex] += shift;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(String.format("Detected resource trend [type=%s, hintUrgency=%s, factor=%f]: ", resourceType.toString(), getUrgency(),
				trendFactor));
		return result.toString();
	}

	@Override
	public ResourceLeakType resourceType() {
		return resourceType;
	}

	@Override
	public double minValue() {
		return minValue;
	}

	@Override
	public double maxValue() {
		return maxValue;
	}

	@Override
	public double valueGradient() {
		return valueGradient;
	}

	@Override
	public double[] values() {
		return values;
	}
}
