package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationWaitEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadNameStatistic;

import java.io.IOException;

/**
 * Default implementation of the {@link WaitingThreadNameStatistic}.
 */
public final class WaitingThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndCount> implements
        WaitingThreadNameStatistic {

    /**
     * Builds an empty statistic keyed by thread name as a UTF8String, with time-and-count values.
     * The reading constructor and create both start from this instance.
     */
    protected WaitingThreadNameStatisticImpl(final ResourceName resourceName) {
        super(resourceName, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Constructor.
     * @param reader the resource reader to read from.
     * @throws IOException
     */
    @SuppressWarnings("resource")
	public WaitingThreadNameStatisticImpl(final ResourceReader reader, final ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // Starts empty, then loads the entries stored in the resource, reporting progress under
        // the reading message.
        this(resourceName);
        this.read(reader, I18n.___2("Reading the waiting thread name statistic ... (<%> %)"), progressReporter);
    }

    /**
     * Creates a {@link WaitingThreadNameStatistic} instance from the event data of a snapshot resource. 
     * @param resourceName The name of the snapshot resource to create the statistic from.
     * @return A new WaitingThreadNameStatistic instance.
     * @throws IOException
     *             Thrown in case of read I/O errors.
     */
    public static WaitingThreadNameStatisticImpl create(final ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        // Only wait events feed this statistic, through the wait event iterator over the given
        // resource.
        SynchronizationWaitEventIteratorImpl waitingThreadValueIterator;
        waitingThreadValueIterator = new SynchronizationWaitEventIteratorImpl(resourceName, progressReporter,
        		I18n.___2("Creating the waiting thread name statistic ... (<%> %)"));

        // create empty statistic instance:
        @SuppressWarnings("resource")
		final WaitingThreadNameStatisticImpl wts = new WaitingThreadNameStatisticImpl(resourceName);

        // create content by iterating the events:
        ThreadNameStatisticCreator<UTF8String> creator;
        creator = new ThreadNameStatisticCreator<UTF8String>();
        // The creator fills the empty instance from the iterated wait events, grouped by thread
        // name. The object returned is that same instance.
        creator.fillInStatistic(wts, waitingThreadValueIterator);

        return wts;
    }

	public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
		// Writes through the base class, reporting progress under this statistic's writing
		// message.
		super.write(resourceWriter, I18n.___2("Writing the waiting thread name statistic ... (<%> %)"), progressReporter);
	}
}
