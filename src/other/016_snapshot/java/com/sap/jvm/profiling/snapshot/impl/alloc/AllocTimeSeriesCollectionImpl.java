/*
 * Builds per-second allocation rate series for heap and stack bytes and objects. The name-only
 * constructor plus create builds an empty collection and fills it from the allocation event
 * iterator. The three-argument constructor reads a stored collection with progress reporting. The
 * base class calls getValuesForValue to turn each bucket's totals into the four series values.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.alloc.AllocTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;

import java.io.IOException;

public class AllocTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<BytesAndObjects> implements	AllocTimeSeriesCollection
{
	public AllocTimeSeriesCollectionImpl(ResourceName pResourceName) throws IOException
	{
		super(pResourceName);
	}
	
	public AllocTimeSeriesCollectionImpl(	ResourceReader pReader, 
																				ResourceName pName,
																				ProgressReporter pReporter) throws IOException
	{
		super(pName, pReader, pReporter, I18n._s("Reading the time series ... (<%> %)"));
	}


	public static AllocTimeSeriesCollectionImpl create(	ResourceName pResourceName, 
																							ProgressReporter pReporter) throws IOException
	{
		AllocTimeSeriesCollectionImpl lResult = new AllocTimeSeriesCollectionImpl(pResourceName);
		AllocationValueIterator it = AllocationValueIterator.getEventIterator(pResourceName, pReporter, I18n._s("Creating the time series ... (<%> %)"));
		lResult.createTimeSeries(it);
		return lResult;
	}

	/**
	 * pValues needs four slots, filled in the order heap bytes, heap objects, stack bytes and
	 * stack objects.
	 */
	protected void getValuesForValue(long[] pValues, long pElapsedMillis, BytesAndObjects pValue)
	{
		// Totals are scaled to a per-second rate with integer division. For example, 5000 heap
		// bytes over 250 ms gives 5000*1000/250 = 20000 bytes per second. pElapsedMillis must be
		// nonzero, because long division by zero throws an ArithmeticException.
		pValues[0] = (pValue.getHeapBytes() * 1000L) / pElapsedMillis;
		pValues[1] = (pValue.getHeapObjects() * 1000L) / pElapsedMillis;
		pValues[2] = (pValue.getStackBytes() * 1000L) / pElapsedMillis;
		pValues[3] = (pValue.getStackObjects() * 1000L) / pElapsedMillis;
	}
}
