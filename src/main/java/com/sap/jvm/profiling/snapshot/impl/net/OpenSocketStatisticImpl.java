/*
 * Aggregates network operations and latencies per connection over the sockets selected by a filter
 * resource. create reads the filter's resource name from the last element of its own name and
 * loads that filter. It then iterates the source, which is its own name minus that element,
 * narrowed by the filter, and the private Creator feeds every value into a collector keyed by
 * connection. Reading and writing go through the base class, using the columns and serializer
 * fixed in the constructor.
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

/**
 * Open socket statistic.
 */
public final class OpenSocketStatisticImpl extends
  ValueStatisticImpl<NetworkConnection, NetworkOperationsAndLatencies>
  implements OpenSocketStatistic {

  /**
   * Constructs the open socket statistic and sets the resource name.
   *
   * @param resourceName A resource name
   */
  protected OpenSocketStatisticImpl(final ResourceName resourceName) {
    // The connection column, the operations column and the serializer set here are used for both
    // reading and writing.
    super(resourceName, new NetworkConnectionColumnImpl(), new NetworkOperationsAndLatenciesColumnImpl(),
        new NetworkOperationsAndLatenciesSerializer());
  }

  /**
   * This constructor constructs an OpenSocketStatisticImpl based on the given arguments.
   * @param resourceReader A resource reader
   * @param resourceName A resource name
   * @param progressReporter A progress reporter
   * @throws IOException
   */
  public OpenSocketStatisticImpl(final ResourceReader resourceReader,
                                 final ResourceName resourceName,
                                 final ProgressReporter progressReporter) throws IOException {
    this(resourceName);
    read(resourceReader, I18n.___2("Reading the socket statistic ... (<%> %)"), progressReporter); //$NON-NLS-1$
  }

  public static OpenSocketStatisticImpl create(final ResourceName resourceName,
                                               final ProgressReporter progressReporter) throws IOException {
    // The last name element must be a GenericElementWithResourceName; any other element fails this
    // cast.
    final GenericElementWithResourceName createElement = (GenericElementWithResourceName) resourceName.getLastElement();

    final ResourceName filterName = createElement.getName();
    // The returned resource is discarded. The call only makes the resource manager resolve the
    // filter before the filtered source is built.
    filterName.getResourceManager().get(filterName, progressReporter);

    // For a name [..., End, X], where X holds the filter name, the iterated source becomes [...,
    // End, FilterBySocketFilterResource(filter name)].
    final ResourceName filteredSource = resourceName.stripLastElement().addElement(new FilterBySocketFilterResource(filterName));
    final NetOperationsAndLatenciesIterator it =
        new NetOperationsAndLatenciesIterator(filteredSource, progressReporter, I18n.___2("Creating the socket statistic ... (<%> %)"));

    final OpenSocketStatisticImpl result = new OpenSocketStatisticImpl(resourceName);

    final Creator creator = new Creator();
    creator.fillInStatistic(result, it);

    return result;
  }

  @Override
  public void write(final ResourceWriter resourceWriter,
                    final ProgressReporter progressReporter) throws IOException {
    write(resourceWriter, I18n.___2("Writing the socket statistic ... (<%> %)"), progressReporter); //$NON-NLS-1$
  }

  private static class Creator extends ValueStatisticCreator<NetworkConnection, NetworkOperationsAndLatencies> {
    @Override
    protected ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies>
    getCollector(final ValueIterator<NetworkOperationsAndLatencies> rawIt) throws IOException {
      // The cast holds because create always passes a NetOperationsAndLatenciesIterator.
      final NetOperationsAndLatenciesIterator it = (NetOperationsAndLatenciesIterator) rawIt;

      final ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies> collector =
          new ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies>(NetworkOperationsAndLatencies.EMPTY);
      while (it.next()) {
        // Each value is added twice: once under its connection, and once without a key, so the
        // collector also accumulates it apart from any single connection.
        collector.add(it.getNetworkConnection(), it.getValue());
        collector.add(it.getValue());
      }
      return collector;
    }
  }

}
