/*
 * Builds a per-service statistic of network operations and latencies from the events under a
 * resource name. create iterates that name with a NetOperationsAndLatenciesIterator and lets the
 * Creator collect one value per step. The reader constructor restores a stored statistic. write
 * stores it with the column and serializer objects set up by the protected constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkServiceColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.ServiceStatistic;

import java.io.IOException;

public final class ServiceStatisticImpl
    extends
    ValueStatisticImpl<NetworkService, NetworkOperationsAndLatencies>
    implements ServiceStatistic {

  protected ServiceStatisticImpl(ResourceName name) {
    super(name, new NetworkServiceColumnImpl(),
        new NetworkOperationsAndLatenciesColumnImpl(),
        new NetworkOperationsAndLatenciesSerializer());
  }

  public ServiceStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, I18n._s("Reading the service statistic ... (<%> %)"), reporter);
  }

  public static ServiceStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // The name is iterated as given, with no filter element added, so every event under it counts.
    final NetOperationsAndLatenciesIterator it = new NetOperationsAndLatenciesIterator(
        name, reporter,
        I18n._s("Creating the service statistic ... (<%> %)"));
    final ServiceStatisticImpl result = new ServiceStatisticImpl(name);
    new Creator().fillInStatistic(result, it);

    return result;
  }

  public void write(final ResourceWriter writer,
      final ProgressReporter progressReporter) throws IOException {
    write(writer, I18n._s("Writing the service statistic ... (<%> %)"), progressReporter);
  }

  private static class Creator
      extends
      ValueStatisticCreator<NetworkService, NetworkOperationsAndLatencies> {

    protected ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies> getCollector(
        final ValueIterator<NetworkOperationsAndLatencies> rawIt) throws IOException {
      // The cast requires the iterator handed to fillInStatistic to be a
      // NetOperationsAndLatenciesIterator, which create supplies. Any other ValueIterator fails
      // here.
      final NetOperationsAndLatenciesIterator it = (NetOperationsAndLatenciesIterator) rawIt;
      final ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies> collector = new ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies>(
          NetworkOperationsAndLatencies.EMPTY);
      // Each value is added twice: once keyed by its service, and once through the keyless add,
      // which receives every value whatever its service.
      while (it.next()) {
        collector.add(it.getNetworkService(), it.getValue());
        collector.add(it.getValue());
      }
      return collector;
    }
  }
}
