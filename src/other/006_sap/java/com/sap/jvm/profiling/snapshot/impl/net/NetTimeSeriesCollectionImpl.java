package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractValueTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.net.NetTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of {@link NetTimeSeriesCollection}.
 */
public class NetTimeSeriesCollectionImpl
    extends AbstractValueTimeSeriesCollection<NetworkOperations>
    implements NetTimeSeriesCollection
{
  /**
   * Running balance of opens minus closes across all values passed to this instance; it is never
   * reset.
   */
  private long openSockets = 0L;
  /**
   * Only create() assigns this, and getValuesForValue dereferences it.
   */
  private NetworkValueIterator iterator = null;

  /**
   * Constructor.
   *
   * @param  name  the name of the abstract value time series collection to create
   *
   * @throws IOException in case an I/O error occurs
   */
  public NetTimeSeriesCollectionImpl(ResourceName name) throws IOException
  {
    super(name);
  }

  /**
   * Read constructor.
   *
   * @param  reader    the stream to read from
   * @param  name      the name of the abstract value time series collection to create
   * @param  reporter  the reporter
   *
   * @throws IOException in case an I/O error occurs
   */
  public NetTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name,
                                     ProgressReporter reporter)
    throws IOException
  {
    super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
  }

  /**
   * Create the time series.
   *
   * @param  name      the name of the abstract value time series collection to create
   * @param  reporter  the reporter
   *
   * @return the created time series collection
   *
   * @throws IOException in case an I/O error occurs
   */
  public static NetTimeSeriesCollectionImpl create(ResourceName name,
                                                   ProgressReporter reporter)
    throws IOException
  {
    NetTimeSeriesCollectionImpl result = new NetTimeSeriesCollectionImpl(name);
    // Assigned before createTimeSeries so that it is set whenever getValuesForValue reads it.
    result.iterator = NetworkValueIterator
      .getEventIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
    result.createTimeSeries(result.iterator);

    return result;
  }

  /**
   * Fills seven slots: the open socket count, then read bytes, operations and time, and write
   * bytes, operations and time, each scaled by 1000 and divided by elapsed. For example, 5000
   * bytes with elapsed 2000 gives 2500. Elapsed must be non-zero, and the long division truncates.
   */
  protected void getValuesForValue(long[] values, long elapsed, NetworkOperations value)
  {
    openSockets += value.getOpenCount();
    openSockets -= value.getCloseCount();

    // Synthetic open events from the iterator are added to the running open count.
    values[0] = iterator.getNrOfSyntheticOpenEvents() + openSockets;
    values[1] = (value.getReadBytes() * 1000) / elapsed;
    values[2] = (value.getReadOperations() * 1000) / elapsed;
    values[3] = (value.getReadTime() * 1000) / elapsed;
    values[4] = (value.getWrittenBytes() * 1000) / elapsed;
    values[5] = (value.getWriteOperations() * 1000) / elapsed;
    values[6] = (value.getWriteTime() * 1000) / elapsed;
  }
}
