/*
 * Computes and stores a per-connection network operations statistic with total, self and overall
 * values. Unlike a plain scan, create first reads the socket filter name carried by the last
 * element of the resource name and loads that filter. It then iterates the source restricted by
 * that filter. The nested Creator fills a collector from that iterator, and fillInStatistic copies
 * it into the new instance. The reader constructor and write persist the statistic through the
 * inherited read and write.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketFilterResource;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkConnectionColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledOpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingOpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CalledCallingOpenSocketStatisticImpl
		extends
		SelfAndTotalValueStatisticImpl<NetworkConnection, NetworkOperations>
		implements CalledOpenSocketStatistic, CallingOpenSocketStatistic {

	/**
	 * Uses a NetworkConnection key column with two separate operations columns and the operations
	 * serializer.
	 */
	protected CalledCallingOpenSocketStatisticImpl(
			final ResourceName resourceName) {
		super(resourceName, new NetworkConnectionColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsSerializer());
	}

	/**
	 * Builds empty columns first, then loads them with read; an IOException escapes to the caller.
	 */
	public CalledCallingOpenSocketStatisticImpl(final ResourceReader reader,
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		this(resourceName);
		read(reader, I18n.___2("Reading the socket statistic ... (<%> %)"),
				reporter);
	}

	public static CalledCallingOpenSocketStatisticImpl create(
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		// The last element of the name selects the variant. A called-statistic element gives its
		// filter name; anything else is cast to the calling-statistic element, and that cast
		// throws ClassCastException for other element types.
		ResourceName filterName = null;
		final ResourceNameElement createElement = resourceName.getLastElement();
		if (createElement instanceof Elements.CreateCalledOpenSocketStatistic) {
			filterName = ((Elements.CreateCalledOpenSocketStatistic) createElement)
					.getName();
		} else {
			filterName = ((Elements.CreateCallingOpenSocketStatistic) createElement)
					.getName();
		}
		// make sure that the filter really exists
		filterName.getResourceManager().get(filterName, reporter);

		// Replaces the create element with a filter-by-socket element, so the iterator reads the
		// same parent source limited by the filter. The result still carries the original
		// resourceName.
		final ResourceName filteredSource = resourceName.stripLastElement()
				.addElement(new FilterBySocketFilterResource(filterName));

		// This constructor call passes an extra true argument, which the host and detailed-socket
		// variants do not.
		final NetworkValueIterator it = new NetworkValueIterator(
				filteredSource,
				reporter,
				I18n
						.___2("Creating the socket statistic ... (<%> %)"),
				true);
		final CalledCallingOpenSocketStatisticImpl result = new CalledCallingOpenSocketStatisticImpl(
				resourceName);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	public void write(final ResourceWriter writer,
			final ProgressReporter reporter) throws IOException {
		write(writer, I18n
				.___2("Writing the socket statistic ... (<%> %)"), reporter);
	}

	private static class Creator
			extends
			SelfAndTotalStatisticCreator<NetworkConnection, NetworkOperations> {

		@Override
		protected SelfAndTotalValueStatisticCollector<NetworkConnection, NetworkOperations> getCollector(
				final ValueIterator<NetworkOperations> rawIt) throws IOException {
			// The cast holds for the iterator built in create; any other type fails with
			// ClassCastException.
			final NetworkValueIterator it = (NetworkValueIterator) rawIt;
			final SelfAndTotalValueStatisticCollector<NetworkConnection, NetworkOperations> collector = new SelfAndTotalValueStatisticCollector<>(
					NetworkOperations.EMPTY);
			// Each filtered record adds to its connection's total and to the aggregate, and to the
			// connection's self value only when it has a self root.
			while (it.next()) {
				final NetworkConnection connection = it.getNetworkConnection();
				final NetworkOperations value = it.getValue();
				collector.addTotal(connection, value);
				collector.add(value);
				if (it.hasSelfRoot()) {
					collector.addSelf(connection, value);
				}
			}
			return collector;
		}
	}
}
