/*
 * Builds and stores a per-socket network statistic that keeps a total value, a self value and a
 * details value for each socket id, plus one overall aggregate. The create path walks a
 * NetworkValueIterator over the named resource, and the nested Creator turns each record into
 * collector entries. fillInStatistic then copies the collector into a new, empty instance. The
 * reader constructor restores a stored statistic through the inherited read, and write stores it
 * through the inherited write; each passes its own progress message to the reporter. One class
 * serves both the called and the calling interfaces.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkDetailsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.SocketIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfTotalAndOtherStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkDetailsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.resource.SocketId;

import java.io.IOException;

public final class CalledCallingDetailedSocketStatisticImpl
		extends
		SelfTotalAndOtherValueStatisticImpl<SocketId, NetworkOperations, NetworkDetails>
		implements CalledDetailedSocketStatistic,
		CallingDetailedSocketStatistic {

	/**
	 * Gives the superclass the socket-id key column, two separate operations column instances, the
	 * operations serializer, and the details column with its serializer; the superclass decides
	 * what each slot holds.
	 */
	protected CalledCallingDetailedSocketStatisticImpl(
			final ResourceName resourceName) {
		super(resourceName, new SocketIdColumn(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsSerializer(),
				new NetworkDetailsColumnImpl(), new NetworkDetailsSerializer());
	}

	/**
	 * Sets up empty columns through the protected constructor before read fills them. An
	 * IOException from read propagates, so no half-read instance is returned.
	 */
	public CalledCallingDetailedSocketStatisticImpl(final ResourceReader reader,
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		this(resourceName);
		read(reader, I18n
				.___2("Reading the detailed socket statistic ... (<%> %)"),
				reporter);
	}

	/**
	 * The iterator reads the raw network records of resourceName. The result is created empty
	 * under the same name, and it is complete only after fillInStatistic has consumed the whole
	 * iterator.
	 */
	public static CalledCallingDetailedSocketStatisticImpl create(
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		final NetworkValueIterator it = new NetworkValueIterator(resourceName,
				reporter, I18n
						.___2("Creating the detailed socket statistic ... (<%> %)"));
		final CalledCallingDetailedSocketStatisticImpl result = new CalledCallingDetailedSocketStatisticImpl(
				resourceName);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	public void write(final ResourceWriter writer,
			final ProgressReporter reporter) throws IOException {
		write(
				writer,
				I18n
						.___2("Writing the detailed socket statistic ... (<%> %)"),
				reporter);
	}

	private static class Creator
			extends
			SelfTotalAndOtherStatisticCreator<SocketId, NetworkOperations, NetworkDetails> {

		@Override
		protected SelfTotalAndOtherValueStatisticCollector<SocketId, NetworkOperations, NetworkDetails> getCollector(
				final ValueIterator<NetworkOperations> rawIt) throws IOException {
			// The cast depends on create passing a NetworkValueIterator. The socket id, details
			// and self-root accessors exist only there, and any other iterator fails with
			// ClassCastException.
			final NetworkValueIterator it = (NetworkValueIterator) rawIt;
			// The EMPTY values are the collector's zero values for operations and details.
			final SelfTotalAndOtherValueStatisticCollector<SocketId, NetworkOperations, NetworkDetails> collector = new SelfTotalAndOtherValueStatisticCollector<>(
					NetworkOperations.EMPTY, NetworkDetails.EMPTY);
			// Each record adds its value to the socket's total, its details to the socket's other
			// slot, and both to the overall aggregate. Only records with a self root also count
			// toward the socket's self value. For example, if one socket appears in two records
			// and only one has a self root, its total sums both records and its self holds just
			// one.
			while (it.next()) {
				final SocketId socketId = it.getSocketId();
				final NetworkOperations value = it.getValue();
				final NetworkDetails other = it.getNetworkDetails();
				collector.addTotal(socketId, value);
				collector.addOther(socketId, other);
				collector.add(value, other);
				if (it.hasSelfRoot()) {
					collector.addSelf(socketId, value);
				}
			}
			return collector;
		}
	}
}
