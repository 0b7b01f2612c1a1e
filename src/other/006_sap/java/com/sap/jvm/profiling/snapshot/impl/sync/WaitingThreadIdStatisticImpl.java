package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationWaitEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadIdStatistic;

import java.io.IOException;

/**
 * Default implementation of the {@link WaitingThreadIdStatistic}.
 */
public final class WaitingThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, TimeAndCount> implements
		WaitingThreadIdStatistic {

    /**
     * Builds an empty statistic keyed by thread id and name, with time-and-count values. The
     * reading constructor and create both start from this instance.
     */
    protected WaitingThreadIdStatisticImpl(final ResourceName resourceName) {
        super(resourceName, new ThreadIdAndNameColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Constructor.
     * @throws IOException
     */
    @SuppressWarnings("resource")
	public WaitingThreadIdStatisticImpl(final ResourceReader reader, final ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        // Starts empty, then loads the entries stored in the resource, reporting progress under
        // the reading message.
        this(resourceName);
        this.read(reader, I18n.___2("Reading the waiting thread id statistic ... (<%> %)"), progressReporter);
    }

    /**
     * Creates a {@link WaitingThreadIdStatistic} instance from the event data of a snapshot resource.
     * @param resourceName The name of the snapshot resource to create the statistic from.
     * @return A new WaitingThreadIdStatistic instance.
     * @throws IOException
     *             Thrown in case of read I/O errors.
     */
    public static WaitingThreadIdStatisticImpl create(final ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
        // Only wait events feed this statistic, through the wait event iterator over the given
        // resource.
        SynchronizationWaitEventIteratorImpl waitingThreadValueIterator;
        waitingThreadValueIterator = new SynchronizationWaitEventIteratorImpl(resourceName, progressReporter,
        		I18n.___2("Creating the waiting thread id statistic ... (<%> %)"));
        
        // create empty statistic instance:
        @SuppressWarnings("resource")
		WaitingThreadIdStatisticImpl wts = new WaitingThreadIdStatisticImpl(resourceName);

        // create content by iterating the events:
        ThreadIdStatisticCreator<String> creator;
        creator = new ThreadIdStatisticCreator<String>();
        // The creator fills the empty instance from the iterated wait events. The object returned
        // is that same instance.
        creator.fillInStatistic(wts, waitingThreadValueIterator);

        return wts;
    }

	public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
		// Writes through the base class, reporting progress under this statistic's writing
		// message.
		super.write(resourceWriter, I18n.___2("Writing the waiting thread id statistic ... (<%> %)"), progressReporter);
	}

}
