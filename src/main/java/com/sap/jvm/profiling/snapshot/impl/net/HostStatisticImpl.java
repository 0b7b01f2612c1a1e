package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkHostColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.HostStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;

import java.io.IOException;

/**
 * Implementation of {@link HostStatistic}.
 */
public final class HostStatisticImpl
    extends ValueStatisticImpl<NetworkHost, NetworkOperationsAndLatencies>
    implements HostStatistic
{
  /**
   * Standard constructor.
   *
   * @param name  the resource name
   */
  protected HostStatisticImpl(ResourceName name)
  {
    // Host is the key column, with one operations-and-latencies value column and the serializer
    // for that value type.
    super(name, new NetworkHostColumnImpl(),
        new NetworkOperationsAndLatenciesColumnImpl(),
        new NetworkOperationsAndLatenciesSerializer());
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
  public HostStatisticImpl(ResourceReader reader, ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    // Chains first so read() has columns to fill.
    this(name);
    read(reader, I18n.___2("Reading the host statistic ... (<%> %)"), reporter);
  }

  /**
   * Create the statistic.
   *
   * @param name      the resource name
   * @param reporter  the reporter
   *
   * @throws IOException when an I/O error occurs while reading data
   */
  public static HostStatisticImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // One concrete iterator, which Creator.getCollector relies on through its cast.
    NetOperationsAndLatenciesIterator it = new NetOperationsAndLatenciesIterator(name, reporter,
        I18n.___2("Creating the host statistic ... (<%> %)"));
    HostStatisticImpl result = new HostStatisticImpl(name);

    // The private Creator is needed because the host key comes from the iterator, via
    // getNetworkHost.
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
    write(writer, I18n.___2("Writing the host statistic ... (<%> %)"), reporter);
  }

  //
  // Private inner classes
  //

  /**
   * Creator.
   */
  private static class Creator
      extends ValueStatisticCreator<NetworkHost, NetworkOperationsAndLatencies>
  {
    /**
     * rawIt must be the NetOperationsAndLatenciesIterator from create(); any other ValueIterator
     * fails the cast.
     */
    protected ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies> getCollector(
        ValueIterator<NetworkOperationsAndLatencies> rawIt) throws IOException
    {
      NetOperationsAndLatenciesIterator it = (NetOperationsAndLatenciesIterator)rawIt;
      // The collector starts from NetworkOperationsAndLatencies.EMPTY.
      ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies> collector
        = new ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies>(NetworkOperationsAndLatencies.EMPTY);

      // The loop ends when next() returns false; empty input leaves only the starting value.
      while (it.next()) {
        // Adds the value under the host of the current record.
        collector.add(it.getNetworkHost(), it.getValue());
        // Adds the same value again without a key, giving the overall entry alongside the per-host
        // entries.
        collector.add(it.getValue());
      }
      return collector;
    }
  }
}
