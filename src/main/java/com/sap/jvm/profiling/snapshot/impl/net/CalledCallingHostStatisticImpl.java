/*
 * Computes and stores a per-host network operations statistic with a total and a self value for
 * each NetworkHost, plus one overall aggregate. create feeds every record of a
 * NetworkValueIterator through the nested Creator into a collector, which fillInStatistic copies
 * into a fresh instance. The reader constructor and write load and save the statistic through the
 * inherited read and write, each with its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkHostColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledHostStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingHostStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CalledCallingHostStatisticImpl
		extends
		SelfAndTotalValueStatisticImpl<NetworkHost, NetworkOperations>
		implements CalledHostStatistic, CallingHostStatistic {

	/**
	 * Supplies the host key column, two distinct operations columns and the operations serializer;
	 * with no details slot, the SelfAndTotal base class is used.
	 */
	protected CalledCallingHostStatisticImpl(final ResourceName resourceName) {
		super(resourceName, new NetworkHostColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsSerializer());
	}

	/**
	 * The protected constructor prepares empty columns, and read then fills them. A failing read
	 * throws IOException and no object is returned.
	 */
	public CalledCallingHostStatisticImpl(final ResourceReader reader,
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		this(resourceName);
		read(reader, I18n.___2("Reading the host statistic ... (<%> %)"),
				reporter);
	}

	public static CalledCallingHostStatisticImpl create(
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		// Iterates the raw network records of resourceName itself, with no filter applied.
		final NetworkValueIterator it = new NetworkValueIterator(
				resourceName,
				reporter,
				I18n
						.___2("Creating the host statistic ... (<%> %)"));
		final CalledCallingHostStatisticImpl result = new CalledCallingHostStatisticImpl(
				resourceName);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	public void write(final ResourceWriter writer,
			final ProgressReporter reporter) throws IOException {
		write(writer, I18n
				.___2("Writing the host statistic ... (<%> %)"), reporter);
	}

	private static class Creator
			extends
			SelfAndTotalStatisticCreator<NetworkHost, NetworkOperations> {

		@Override
		protected SelfAndTotalValueStatisticCollector<NetworkHost, NetworkOperations> getCollector(
				final ValueIterator<NetworkOperations> rawIt) throws IOException {
			// This cast succeeds only for iterators built as in create; another ValueIterator type
			// raises ClassCastException.
			final NetworkValueIterator it = (NetworkValueIterator) rawIt;
			final SelfAndTotalValueStatisticCollector<NetworkHost, NetworkOperations> collector = new SelfAndTotalValueStatisticCollector<>(
					NetworkOperations.EMPTY);
			// Every record adds its value to its host's total and to the overall aggregate. The
			// host's self value grows only when the record has a self root, so a host's self is
			// always at most the sum of its totals.
			while (it.next()) {
				collector.addTotal(it.getNetworkHost(), it.getValue());
				collector.add(it.getValue());
				if (it.hasSelfRoot()) {
					collector.addSelf(it.getNetworkHost(), it.getValue());
				}
			}
			return collector;
		}

	}

}
