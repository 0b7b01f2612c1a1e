/*
 * Detects resources whose per-dump count keeps rising across a thread dump sequence and turns each
 * such trend into a hint. For each resource leak type, generateHints asks examineValues for at
 * most one hint. examineValues reads one value per dump through a ThreadDumpValue getter via
 * computeValues and fits a least-squares line of value against time since the first dump. It keeps
 * the trend only when the spread between the smallest and largest value passes the type's lower
 * bound and the slope is positive. The slope, weighted by recording length and the type's
 * per-second limit, becomes the hint's trend factor.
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

public class ThreadDumpHintResourceLeakImpl extends ThreadDumpHintImpl implements ThreadDumpHintResourceLeak
{

	
	/**
	 * Urgency is fixed to NOTE; the trend factor is handed to the base class and also kept in the
	 * local field that toString prints.
	 */
	protected ThreadDumpHintResourceLeakImpl(ResourceLeakType valueType, double minValue, double maxValue, double valueGradient, double[] values, double trendFactor,
			                                 ThreadDumpsSummary summary)
	{
		super(ThreadDumpHintUrgency.NOTE, ThreadDumpHintConfidence.S, summary, trendFactor);
		this.trendFactor = trendFactor;
		this.resourceType = valueType;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.valueGradient = valueGradient;	
		this.values = values;
	}
	
	/**
	 * Generates all hints regarding resource leaks for every resource leak type.
	 */
	public static List<ThreadDumpHintResourceLeakImpl> generateHints(ThreadDumpsSummary summary)
	{
		List<ThreadDumpHintResourceLeakImpl> result = new LinkedList<ThreadDumpHintResourceLeakImpl>();
		// Each type adds zero or one hint, so the list never holds more entries than
		// ResourceLeakType has constants.
		for (ResourceLeakType valueType : ResourceLeakType.values())
		{
			List<ThreadDumpHintResourceLeakImpl> hint = ThreadDumpHintResourceLeakImpl.examineValues(valueType, summary);
			result.addAll(hint);
		}
		
		return result;
	}

	private static List<ThreadDumpHintResourceLeakImpl> examineValues(ResourceLeakType resourceType, ThreadDumpsSummary summary)
	{
		// initialize return result
		List<ThreadDumpHintResourceLeakImpl> result = new LinkedList<ThreadDumpHintResourceLeakImpl>();

		// get value getter
		ThreadDumpValue.ValueGetter getter = ThreadDumpValue.createGetter(resourceType);
		
		// transform passed values into an array
		double[] values = ThreadDumpHintResourceLeakImpl.computeValues(getter, summary);
		
		// we need at least two values
		if (values.length <= 1)
		{
			// A regression line needs at least two points, so with zero or one dump no hint is
			// made.
			return result;
		}


		ThreadDumps threadDumps = summary.getThreadDumps();
		// compute time distance relative to first sample (used as X values in regression)
		long[] times = new long[values.length];
		for (int i=0; i<values.length; ++i)
		{
			// X values are milliseconds since the first dump; stamps 1000, 4000, 7000 become 0,
			// 3000, 6000.
			times[i] = threadDumps.getTimeStamp(i) - threadDumps.getTimeStamp(0); 
		}
	
		// compute arithmetic mean values
		double meanTime = 0.0d;
		double meanValue = 0.0d;
		double minValue = Double.MAX_VALUE;
		double maxValue = Double.MIN_VALUE;
		
		for (int i=0; i<values.length; ++i)
		{
			meanTime += times[i];
			meanValue += values[i];
			minValue = Math.min(minValue, values[i]);
			maxValue = Math.max(maxValue, values[i]);
		}
		meanTime /= values.length;
		meanValue /= values.length;
		
		
		// compute sums for regression
		double sumSquareTimeDist = 0.0d;
		double sumTimeDistValueDist = 0.0d;

		// These are the least-squares sums Sxx and Sxy; the fitted slope is Sxy / Sxx.
		for (int i=0; i<values.length; ++i)
		{
			double deltaTime = times[i] - meanTime;
			double deltaValue = values[i] - meanValue;
			sumSquareTimeDist += deltaTime * deltaTime;
			sumTimeDistValueDist += deltaTime * deltaValue;
		}
		
        // The spread between the smallest and largest value must exceed the type's lower bound.
        // Sxx is zero when all timestamps are equal, and the check below avoids dividing by it.
        double increase = maxValue - minValue;              	


		// discard result if we have no increase or the increase of the resource is very small anyway
		if (sumSquareTimeDist > 0.0d && increase > ThreadDumpValue.lowerBound(resourceType))
		{
			// The slope is in units per millisecond, and the factor 1000 turns it into units per
			// second. For values 0, 30, 60 at 0, 3000, 6000 ms: means 3000 and 30, Sxx = 1.8e7,
			// Sxy = 180000, slope 0.01 per ms, growthRate 10 per second.
			double growthRate = 1000 * sumTimeDistValueDist / sumSquareTimeDist;  // measured per sec 
            if (growthRate > 0)
            {
                // determine how long the measured dumps where taken
                double totalTime = times[times.length-1] / (60.0d * 1000.0d);  // will be measured in minutes
                double factorTime = ThreadDumpHintResourceLeakImpl.getPercentage(totalTime, 0.4d);


                // The growth rate, weighted by the time factor, is compared with the type's
                // critical rate. For sockets that rate is 1/60 per second, so a weighted rate of
                // 1/60 yields a ratio of 1.0.
                double factorGrowth = ThreadDumpHintResourceLeakImpl.getPercentage((factorTime * growthRate) / ThreadDumpValue.limitPerSecond(resourceType), 1.0d);
 

                ThreadDumpHintResourceLeakImpl hint = 
                		new ThreadDumpHintResourceLeakImpl(resourceType, minValue, maxValue, growthRate, values, factorGrowth, summary);
                result.add(hint);
            }
		}

		return result;
	}
	



	private static double[] computeValues(ThreadDumpValue.ValueGetter getter, ThreadDumpsSummary summary)
	{
        ThreadDumps threadDumps = summary.getThreadDumps();
        ThreadDump[] dumps = threadDumps.getThreadDumps();
        // One slot per dump, filled by the type's getter in dump order.
        double result[] = new double[dumps.length];
        
        for (int dumpIndex=0; dumpIndex < dumps.length;++dumpIndex)
        {
        	result[dumpIndex] = getter.getValue(summary, dumpIndex);
        }
        
        
        // first value negative: shift all values so that the first value becomes zero
		if (result.length > 0 && result[0] < 0)
		{
			// Shifting by the same amount leaves differences and the slope unchanged and only
			// moves min and max; -5, -2, 3 become 0, 3, 8.
			double shift = -result[0];
			for (int dumpIndex=0; dumpIndex < dumps.length;++dumpIndex)
			{
				result[dumpIndex] = result[dumpIndex] + shift;
			}
		}

		return result;
	}


	/**
	 * Outputs the resource type, urgency and trend factor of this hint. Useful for protocol.
	 */
	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
				
		// Only the type, urgency and trend factor are printed; min, max and gradient are left out.
		result.append(String.format("Detected resource trend [type=%s, hintUrgency=%s, factor=%f]: ", 
				                     resourceType.toString(), getUrgency(), trendFactor));
		

		return result.toString();
	}
	

	private double trendFactor;
    private ResourceLeakType resourceType;
    private double minValue;
    private double maxValue;
    private double valueGradient;
	double[] values;
	
	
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
		// Returns the stored array itself, so callers see and share the same instance.
		return values;
	}
	
}
