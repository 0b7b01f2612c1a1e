/*
 * Builds a per-connection statistic of network operations and latencies, restricted to the sockets
 * selected by a socket filter resource. create expects the name's last element to name that
 * filter. It looks the filter up, rewrites the name so the source is read through the filter, and
 * feeds a NetOperationsAndLatenciesIterator into the Creator. The reader constructor and write
 * rely on the column and serializer objects set up by the protected constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkConnectionColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.OpenSocketStatistic;

import java.io.IOException;

public final class OpenSocketStatisticImpl
    extends
    ValueStatisticImpl<NetworkConnection, NetworkOperationsAndLatencies>
    implements OpenSocketStatistic {

  protected OpenSocketStatisticImpl(ResourceName name) {
    super(name, new NetworkConnectionColumnImpl(),
        new NetworkOperationsAndLatenciesColumnImpl(),
        new NetworkOperationsAndLatenciesSerializer());
  }

  public OpenSocketStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, I18n._s("Reading the socket statistic ... (<%> %)"), reporter);
  }

  public static OpenSocketStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // The cast throws ClassCastException if the statistic's last element is of any other type.
    GenericElementWithResourceName createElement = (GenericElementWithResourceName)name.getLastElement();
    final ResourceName filterName = createElement.getName();
    // The returned resource is not kept. Only its lookup through the resource manager happens
    // here, before the filtered source refers to it by name.
    filterName.getResourceManager().get(filterName, reporter);
    // Drops the statistic's own last element and appends a FilterBySocketFilterResource for
    // filterName. The iterator therefore reads the original source seen through the filter instead
    // of the name that asked for this statistic.
    final ResourceName filteredSource = name.stripLastElement().addElement(
        new FilterBySocketFilterResource(filterName));

    final NetOperationsAndLatenciesIterator it = new NetOperationsAndLatenciesIterator(
        filteredSource, reporter,
        I18n._s("Creating the socket statistic ... (<%> %)"));
    final OpenSocketStatisticImpl result = new OpenSocketStatisticImpl(name);
    new Creator().fillInStatistic(result, it);

    return result;
  }

  public void write(final ResourceWriter writer,
      final ProgressReporter progressReporter) throws IOException {
    write(writer, I18n._s("Writing the socket statistic ... (<%> %)"),
        progressReporter);
  }

  private static class Creator
      extends
      ValueStatisticCreator<NetworkConnection, NetworkOperationsAndLatencies> {

    protected ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies> getCollector(
        final ValueIterator<NetworkOperationsAndLatencies> rawIt)
        throws IOException {
      // The cast requires the iterator handed to fillInStatistic to be a
      // NetOperationsAndLatenciesIterator, as create supplies.
      final NetOperationsAndLatenciesIterator it = (NetOperationsAndLatenciesIterator) rawIt;
      final ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies> collector = new ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies>(
          NetworkOperationsAndLatencies.EMPTY);
      // Each value is added twice: once keyed by its connection, and once through the keyless add,
      // which receives every value whatever its connection.
      while (it.next()) {
        collector.add(it.getNetworkConnection(), it.getValue());
        collector.add(it.getValue());
      }
      return collector;
    }
  }
}
