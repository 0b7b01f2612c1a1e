/*
 * Builds and stores a flat table of network operations with details, keyed by socket id. create
 * runs a single details iterator over the named resource through the private Creator. The
 * Creator's collector adds each entry under its socket and also to an overall value. read and
 * write restore and save the table using a socket-id column, a details column and a details
 * serializer.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndDetailsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.SocketIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndDetailsSerializer;
import com.sap.jvm.profiling.snapshot.net.DetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.resource.SocketId;

import java.io.IOException;

public final class DetailedSocketStatisticImpl extends ValueStatisticImpl<SocketId, NetworkOperationsAndDetails> implements DetailedSocketStatistic {
	
	protected DetailedSocketStatisticImpl(ResourceName name) {
		super(name,
		      new SocketIdColumn(),
		      new NetworkOperationsAndDetailsColumnImpl(),
		      new NetworkOperationsAndDetailsSerializer());
	}
	
	public DetailedSocketStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, I18n._s("Reading the detailed socket statistic ... (<%> %)"), reporter);
	}
	
	public static DetailedSocketStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		// A single iterator is used here, not the array of iterators the calling-method classes
		// use.
		NetOperationsAndDetailsIterator it = new NetOperationsAndDetailsIterator(name, reporter, I18n._s("Creating the detailed socket statistic ... (<%> %)"));
		DetailedSocketStatisticImpl result = new DetailedSocketStatisticImpl(name);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n._s("Writing the detailed socket statistic ... (<%> %)"), reporter);
	}
	
	/**
	 * Plugs the collection loop into the generic statistic creator; the rest of the filling is
	 * left to the base.
	 */
	private static class Creator extends ValueStatisticCreator<SocketId, NetworkOperationsAndDetails> {
		@Override
		protected ValueStatisticCollector<SocketId, NetworkOperationsAndDetails> getCollector(ValueIterator<NetworkOperationsAndDetails> rawIt) throws IOException {
			// The cast requires the iterator given to fillInStatistic to be a details iterator, as
			// create supplies.
			NetOperationsAndDetailsIterator it = (NetOperationsAndDetailsIterator)rawIt;
			// The collector starts from the empty details value.
			ValueStatisticCollector<SocketId, NetworkOperationsAndDetails> collector = new ValueStatisticCollector<SocketId, NetworkOperationsAndDetails>(
			                                                                                                                                       NetworkOperationsAndDetails.EMPTY);
			while (it.next()) {
				// Each entry is added twice: once under its socket id and once to the key-less
				// overall value. For example, two entries on socket A and one on socket B produce
				// rows for A and B, plus an overall value built from all three.
				collector.add(it.getSocketId(), it.getValue());
				collector.add(it.getValue());
			}
			return collector;
		}
	}
}
