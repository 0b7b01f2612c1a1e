/*
 * Turns allocation values into per-second rate series. create builds an empty collection for a
 * resource name and feeds it an event-mode AllocationValueIterator through createTimeSeries. The
 * reader constructor instead loads a collection that was already written out. getValuesForValue is
 * the hook that fills the four rate slots for one interval.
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

public class AllocTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<BytesAndObjects> implements AllocTimeSeriesCollection {

	public AllocTimeSeriesCollectionImpl(ResourceName resourceName) throws IOException {
		super(resourceName);
	}

	public AllocTimeSeriesCollectionImpl(ResourceReader reader, ResourceName resourceName,
			ProgressReporter reporter) throws IOException {
		super(
				resourceName,
				reader,
				reporter,
				I18n.___2("Reading the time series ... (<%> %)"));
	}

	public static AllocTimeSeriesCollectionImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		AllocTimeSeriesCollectionImpl result = new AllocTimeSeriesCollectionImpl(resourceName);
		AllocationValueIterator it = AllocationValueIterator.getEventIterator(
					resourceName, 
					reporter,
					I18n.___2("Creating the time series ... (<%> %)"));
		result.createTimeSeries(it);
		return result;
	}

	@Override
	protected void getValuesForValue(long[] values, long millisecondDuration, BytesAndObjects currentValue) {
		// Each count becomes a per-second rate by multiplying by 1000 before dividing, so 5 bytes
		// in 2000 ms give 2 rather than 0, and 5000 heap bytes over 250 ms give 20000. A zero
		// duration makes the long division throw ArithmeticException.
		values[HEAP_ALLOCATED_BYTES_PER_SECOND] = currentValue.getHeapBytes() * 1000 / millisecondDuration; 
		values[HEAP_ALLOCATED_OBJECTS_PER_SECOND] = currentValue.getHeapObjects() * 1000 / millisecondDuration; 
		values[STACK_ALLOCATED_BYTES_PER_SECOND] = currentValue.getStackBytes() * 1000 / millisecondDuration; 
		values[STACK_ALLOCATED_OBJECTS_PER_SECOND] = currentValue.getStackObjects() * 1000 / millisecondDuration; 
	}

}
