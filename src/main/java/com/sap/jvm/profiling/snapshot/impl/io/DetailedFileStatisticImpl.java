package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.FileIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsAndDetailsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsAndDetailsSerializer;
import com.sap.jvm.profiling.snapshot.io.DetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.resource.FileId;

import java.io.IOException;

/**
 * Implementation class for {@code DetailedFileStatistic}s.
 */
public final class DetailedFileStatisticImpl extends ValueStatisticImpl<FileId, IOOperationsAndDetails>
                                             implements DetailedFileStatistic {

	/**
	 * Creates a new, empty {@code DetailedFileStatisticImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected DetailedFileStatisticImpl(final ResourceName name) {
		// The key column is per FileId, and both the value column and the serializer handle
		// IOOperationsAndDetails.
		super(name, new FileIdColumn(), new IOOperationsAndDetailsColumnImpl(), new IOOperationsAndDetailsSerializer());
	}
	
    /**
     * Reads this {@code DetailedFileStatisticImpl} from a snapshot resource. Reporting of progress is supported via
     * a {@code reporter}. The method throws an {@code IOException} if the resource {@code reader} is broken or if
     * the instance could not be read completely.
     * 
     * @param reader
     *            the resource reader to read from
     * @param name
     *            the name of the resource to read from
     * @param reporter
     *            a progress monitor
     * @throws IOException
     *             if the corresponding resource is broken or if
     *             the statistic could not be read completely
     */
	public DetailedFileStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The delegated constructor must run before read so that the column and serializer exist.
		// If read throws, the IOException leaves the constructor.
		this(name);
		read(reader, I18n.___2("Reading the detailed file statistic ... (<%> %)"), reporter);
	}
	
	/**
	 * Creates a new {@code DetailedFileStatisticImpl} that is based on a corresponding snapshot resource.
	 * Reporting of progress is supported via a {@code reporter}. The method throws an {@code IOException} if
	 * the corresponding resource is broken. 
	 * 
	 * @param name
	 *            the name of the resource to read from
	 * @param reporter
	 *            a progress monitor
	 * @throws IOException
	 *             if the corresponding resource is broken
	 */
	public static DetailedFileStatisticImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The iterator is created before the statistic. If opening it fails, the IOException means
		// no result object is built.
		final IOOperationsAndDetailsIterator it = new IOOperationsAndDetailsIterator(
		                                                         name, reporter, I18n.___2("Creating the detailed file statistic ... (<%> %)"));
		final DetailedFileStatisticImpl result = new DetailedFileStatisticImpl(name);
		// The nested Creator casts its iterator back to IOOperationsAndDetailsIterator, so it must
		// be given the iterator built just above.
		new Creator().fillInStatistic(result, it);
		return result;
	}

    /**
     * Only the progress text is chosen here. The format follows the column and serializer from the
     * constructor.
     */
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    write(writer, I18n.___2("Writing the detailed file statistic ... (<%> %)"), reporter);
	}
	
	/**
	 * A creator of {@code DetailedFileStatistic}s.
	 */
	private static class Creator extends ValueStatisticCreator<FileId, IOOperationsAndDetails> {

		/**
		 * Walks the iterator once and collects the per-file values together with one overall
		 * total.
		 */
		@Override
		protected ValueStatisticCollector<FileId, IOOperationsAndDetails> getCollector(
		                        final ValueIterator<IOOperationsAndDetails> rawIt) throws IOException {

			// The cast requires that fillInStatistic was handed an IOOperationsAndDetailsIterator.
			// Any other iterator throws ClassCastException here.
			final IOOperationsAndDetailsIterator it = (IOOperationsAndDetailsIterator) rawIt;
			final ValueStatisticCollector<FileId, IOOperationsAndDetails> collector =
			                          new ValueStatisticCollector<FileId, IOOperationsAndDetails>(IOOperationsAndDetails.EMPTY);
			// The loop runs until next() returns false. An empty resource adds nothing to the
			// collector.
			while (it.next()) {
				// per-file value and overall total
				collector.add(it.getFileId(), it.getValue());
				// Each value is added twice, once under its file and once to the total. Dropping
				// either line loses the per-file rows or the total.
				collector.add(it.getValue());
			}
			// The collector is returned only after the iterator is exhausted, so the creator
			// always sees every file.
			return collector;
		}
	}
}
