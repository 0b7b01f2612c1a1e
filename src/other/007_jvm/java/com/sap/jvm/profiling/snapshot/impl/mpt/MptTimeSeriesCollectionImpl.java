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
 * Turns MPT invocation and time values into per-interval series.
 */
public class MptTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<InvocationsAndTime> implements MptTimeSeriesCollection
{
  /**
   * Constructs the collection for a resource name.
   * 
   * @param name
   *          A resource name.
   * 
   * @throws IOException
   *           When the base constructor fails.
   */
  public MptTimeSeriesCollectionImpl(final ResourceName name) throws IOException
  {
    super(name);
  }

  /**
   * Constructs a time series collection from an input stream, which has the
   * binary form that results from the {@link MptTimeSeriesCollectionImpl#write(ResourceWriter, ProgressReporter)}
   * method.
   * 
   * @param resourceReader
   *          An input stream from which we read the binary presentation of the
   *          time series collection
   * @param name
   *          A resource name
   * @param reporter
   *          A progress reporter,
   * @throws IOException
   *           Reading the collection from the input stream went wrong
   */
  public MptTimeSeriesCollectionImpl(final ResourceReader resourceReader,
      final ResourceName name, final ProgressReporter reporter)
      throws IOException
  {
    super(name, resourceReader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
  }

  /**
   * Creates the time series collection from the snapshot of the given resource
   * name.
   * 
   * @param name
   *          A resource name.
   * @param reporter
   *          A progress reporter,
   * @throws IOException
   *           When reading the items of the snapshot fails.
   * @return The time series collection.
   */
  public static MptTimeSeriesCollectionImpl create(final ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    final MptTimeSeriesCollectionImpl result = new MptTimeSeriesCollectionImpl(
        name);
    // The iterator reads the snapshot that the resource name belongs to.
    Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession())
        .getSnapshot(name);

    MptInvocationAndTimeIterator iterator = new MptInvocationAndTimeIterator(
        snapshot, name, reporter, I18n
            .___2("Creating the time series ... (<%> %)"));

    result.createTimeSeries(iterator);

    return result;
  }

  /**
   * timeDurationMillis must be positive, because zero makes the long divisions throw
   * ArithmeticException.
   */
  @Override
  protected void getValuesForValue(final long[] result,
      final long timeDurationMillis, final InvocationsAndTime value)
  {
    // Gives invocations per second. Multiplying before dividing keeps integer precision: 50
    // invocations over 250 ms gives 50000 / 250 = 200.
    result[0] = 1000L * value.getInvocations().getTotalInvocations()
        / timeDurationMillis;
    // Gives CPU time per second of interval, in the unit of getCpuTime(). For example, 400 over
    // 200 ms gives 2000.
    result[1] = 1000L * value.getCpuTime() / timeDurationMillis;
    // Gives elapsed time per second of interval, in the unit of getElapsedTime(). For example,
    // 400 over 200 ms gives 2000.
    result[2] = 1000L * value.getElapsedTime() / timeDurationMillis;
  }
}
