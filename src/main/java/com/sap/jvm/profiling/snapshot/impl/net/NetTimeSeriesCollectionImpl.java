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
 * Time series of network values. Each sample holds open sockets, then per-second rates for read
 * bytes, read operations, read time, written bytes, write operations and write time.
 */
public class NetTimeSeriesCollectionImpl extends AbstractValueTimeSeriesCollection<NetworkOperations> implements NetTimeSeriesCollection {

  // state that is used for value calculation
  private long openSockets = 0L;
  /**
   * Only create assigns this. getValuesForValue dereferences it, so a collection used for
   * computing values needs it set first.
   */
  private NetworkValueIterator iterator = null;

  /**
   * Creates a time series collection.
   */
  public NetTimeSeriesCollectionImpl(ResourceName snapshotResource) throws IOException {
    super(snapshotResource);
  }

  public NetTimeSeriesCollectionImpl(ResourceReader inputStreamFactory, ResourceName snapshotName, ProgressReporter progress) throws IOException {
    super(snapshotName, inputStreamFactory, progress, I18n._s("Reading the time series ... (<%> %)"));
  }

  /**
   * Creates a time series collection.
   * <p>
   * The method creates a network time series collection based on the given snapshot.
   * <p>
   * This class maintains the iterator so that the number of synthetic open
   * events can be taken into account when computing the open sockets.
   * 
   * @param name
   *          the resource name of the snapshot
   * @param progress
   *          a progress reporter that is needed for stopping the long-running
   *          operation
   * @return the created time series collection
   * @throws IOException
   *           when the time series cannot be created
   */
  public static NetTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter progress) throws IOException {

    NetTimeSeriesCollectionImpl timeSeries = new NetTimeSeriesCollectionImpl(name);

    // This must be assigned before createTimeSeries runs, because computing each sample reads the
    // synthetic open count from it.
    timeSeries.iterator = NetworkValueIterator.getEventIterator(name, progress, I18n._s("Creating the time series ... (<%> %)"));
    timeSeries.createTimeSeries(timeSeries.iterator);

    return timeSeries;
  }

  @Override
  protected void getValuesForValue(long[] values, long millis, NetworkOperations networkOperations) {
    // This is a running total across calls, so samples must arrive in time order. Slot 0 adds the
    // iterator's synthetic open events to it.
    openSockets += networkOperations.getOpenCount() - networkOperations.getCloseCount();

    // open connections, then per-second read bytes/count/time and write bytes/count/time
    values[OPEN_SOCKETS] = iterator.getNrOfSyntheticOpenEvents() + openSockets;
    // Converts a per-interval total into a per-second rate, for example 5000 bytes over 2500 ms
    // gives 2000. millis must be non-zero or the long division throws ArithmeticException.
    values[READ_BYTES_PER_SECOND] = (1000L * networkOperations.getReadBytes()) / millis;
    values[READ_OPERATIONS_PER_SECOND] = (1000L * networkOperations.getReadOperations()) / millis;
    values[READ_TIME_PER_SECOND] = (1000L * networkOperations.getReadTime()) / millis;
    values[WRITTEN_BYTES_PER_SECOND] = (1000L * networkOperations.getWrittenBytes()) / millis;
    values[WRITE_OPERATIONS_PER_SECOND] = (1000L * networkOperations.getWriteOperations()) / millis;
    values[WRITE_TIME_PER_SECOND] = (1000L * networkOperations.getWriteTime()) / millis;
  }
}
