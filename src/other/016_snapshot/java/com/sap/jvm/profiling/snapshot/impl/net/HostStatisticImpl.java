/*
 * Builds and stores a flat table of network operations and latencies, keyed by network host.
 * create feeds a single latencies iterator over the named resource to the private Creator. The
 * Creator's collector records each entry under its host and in an overall value. read and write
 * restore and save the table with a host column, a latencies column and a latencies serializer.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkHostColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.HostStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;

import java.io.IOException;

public final class HostStatisticImpl extends ValueStatisticImpl<NetworkHost, NetworkOperationsAndLatencies> implements HostStatistic {
	
	protected HostStatisticImpl(ResourceName name) {
		super(name,
		      new NetworkHostColumnImpl(),
		      new NetworkOperationsAndLatenciesColumnImpl(),
		      new NetworkOperationsAndLatenciesSerializer());
	}
	
	public HostStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, I18n._s("Reading the host statistic ... (<%> %)"), reporter);
	}
	
	public static HostStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// A single latencies iterator is used, so the base flag is set to true here.
		NetOperationsAndLatenciesIterator it = new NetOperationsAndLatenciesIterator(name, reporter, I18n._s("Creating the host statistic ... (<%> %)"));
		HostStatisticImpl result = new HostStatisticImpl(name);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n._s("Writing the host statistic ... (<%> %)"), reporter);
	}
	
	/**
	 * Supplies the collection loop for host rows to the generic statistic creator.
	 */
	private static class Creator extends ValueStatisticCreator<NetworkHost, NetworkOperationsAndLatencies> {
		@Override
		protected ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies> getCollector(ValueIterator<NetworkOperationsAndLatencies> rawIt) throws IOException {
			// The cast requires a latencies iterator, as create passes.
			NetOperationsAndLatenciesIterator it = (NetOperationsAndLatenciesIterator)rawIt;
			// The collector starts from the empty latencies value.
			ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies> collector = new ValueStatisticCollector<NetworkHost, NetworkOperationsAndLatencies>(
			                                                                                                                                                       NetworkOperationsAndLatencies.EMPTY);
			while (it.next()) {
				// Each entry counts under its host and, on the next line, in the overall value.
				// For example, three entries to one host and one to another give two rows and an
				// overall value built from all four.
				collector.add(it.getNetworkHost(), it.getValue());
				collector.add(it.getValue());
			}
			return collector;
		}
	}
}
