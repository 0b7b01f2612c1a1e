/*
 * Builds a collection of time series of allocation rates from the allocation event iterator, or
 * reads a stored one back. Each event value is turned into bytes per second and objects per second
 * over its elapsed time. Filling the series, reading and storage are handled by the generic parent
 * collection.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;

import java.io.IOException;

public class CalledTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<BytesAndObjects> implements
    CalledTimeSeriesCollection {
  public CalledTimeSeriesCollectionImpl(final ResourceName name) throws IOException {
    super(name);

  }

  public CalledTimeSeriesCollectionImpl(final ResourceReader reader, final ResourceName name,
      final ProgressReporter progressReporter) throws IOException {
    super(name, reader, progressReporter, I18n.___2("Reading the time series ... (<%> %)"));
  }

  /**
   * Creates an empty collection, then feeds it every allocation event from the resource's event
   * iterator in a single pass.
   */
  public static CalledTimeSeriesCollectionImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    final CalledTimeSeriesCollectionImpl result = new CalledTimeSeriesCollectionImpl(name);
    final AllocationValueIterator it =
        AllocationValueIterator
            .getEventIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
    result.createTimeSeries(it);

    return result;
  }

  /**
   * {@inheritDoc}
   * Returns bytes and objects per second.
   */
  @Override
  protected void getValuesForValue(final long values[], final long elapsed, final BytesAndObjects value) {
    // Elapsed is in milliseconds, so the count is scaled by 1000 before the integer division,
    // which keeps precision. For example, 5000 bytes over 2500 ms gives 2000 bytes per second.
    // Slot 0 holds bytes and slot 1 holds objects. Elapsed must not be zero, because long division
    // by zero throws.
    values[0] = (value.getBytes() * 1000L) / elapsed;
    values[1] = (value.getObjects() * 1000L) / elapsed;
  }
}
