package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndDetailsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.SocketIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndDetailsSerializer;
import com.sap.jvm.profiling.snapshot.net.DetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.resource.SocketId;

import java.io.IOException;

/**
 * Implementation of {@link DetailedSocketStatistic}.
 */
public final class DetailedSocketStatisticImpl
    extends ValueStatisticImpl<SocketId, NetworkOperationsAndDetails>
    implements DetailedSocketStatistic
{
  /**
   * Standard constructor.
   *
   * @param name  the resource name
   */
  protected DetailedSocketStatisticImpl(ResourceName name)
  {
    // The socket id is the key column, with one combined operations-and-details value column and a
    // matching serializer.
    super(name, new SocketIdColumn(),
        new NetworkOperationsAndDetailsColumnImpl(),
        new NetworkOperationsAndDetailsSerializer());
  }

  /**
   * Retrieve constructor.
   *
   * @param reader    the input stream to read from
   * @param name      the resource name
   * @param reporter  the reporter
   *
   * @throws IOException when an I/O error occurs when reading from
   *         the stream
   */
  public DetailedSocketStatisticImpl(ResourceReader reader,
      ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // Columns must exist before read() fills the rows.
    this(name);
    read(reader, I18n.___2("Reading the detailed socket statistic ... (<%> %)"), reporter);
  }

  /**
   * Create the statistic.
   *
   * @param name      the resource name
   * @param reporter  the reporter
   *
   * @throws IOException when an I/O error occurs while reading data
   */
  public static DetailedSocketStatisticImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // A single iterator is used, not an array. Creator.getCollector casts it back to this concrete
    // type.
    NetOperationsAndDetailsIterator it = new NetOperationsAndDetailsIterator(name, reporter,
      I18n.___2("Creating the detailed socket statistic ... (<%> %)"));
    DetailedSocketStatisticImpl result = new DetailedSocketStatisticImpl(name);

    // A private Creator is used because the socket id comes from the iterator, which the generic
    // creator does not read.
    new Creator().fillInStatistic(result, it);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @see com.sap.jvm.profiling.resource.Resource#write
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the detailed socket statistic ... (<%> %)"), reporter);
  }

  //
  // Private inner classes
  //

  /**
   * Creator.
   */
  private static class Creator
      extends ValueStatisticCreator<SocketId, NetworkOperationsAndDetails>
  {
    /**
     * Only called with the iterator from create(); any other ValueIterator fails the cast with
     * ClassCastException.
     */
    protected ValueStatisticCollector<SocketId, NetworkOperationsAndDetails> getCollector(
        ValueIterator<NetworkOperationsAndDetails> rawIt) throws IOException
    {
      NetOperationsAndDetailsIterator it = (NetOperationsAndDetailsIterator)rawIt;
      // NetworkOperationsAndDetails.EMPTY is the starting value given to the collector.
      ValueStatisticCollector<SocketId, NetworkOperationsAndDetails> collector
        = new ValueStatisticCollector<SocketId, NetworkOperationsAndDetails>(NetworkOperationsAndDetails.EMPTY);

      // Stops when next() returns false. With no records, the collector holds nothing beyond its
      // starting value.
      while (it.next()) {
        // Each record is added under its socket id.
        collector.add(it.getSocketId(), it.getValue());
        // The same value is also added without a key, so each record counts once for its socket
        // and once more in the overall entry.
        collector.add(it.getValue());
      }
      return collector;
    }
  }
}
