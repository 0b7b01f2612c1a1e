/*
 * Sums IOOperations per file name, limited to the files selected by a separate file-filter
 * resource. create reads that filter's resource name from the last element of its own name and has
 * the resource manager get it. It then rebuilds the source name with that last element replaced by
 * a filter-by-file-filter element, and iterates the result. The nested Creator collects each value
 * under its file name and also through the collector's unkeyed add. Reading and writing delegate
 * to ValueStatisticImpl with the string key column, the IOOperations value column and the
 * IOOperations serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileFilterResource;
import com.sap.jvm.profiling.snapshot.elements.GenericElementWithResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.OpenFileStatistic;

import java.io.IOException;

public final class OpenFileStatisticImpl extends
		ValueStatisticImpl<UTF8String, IOOperations> implements
		OpenFileStatistic {
	/**
	 * Both the reader constructor and create start here, so the columns and serializer that read
	 * and write rely on are always set up.
	 */
	protected OpenFileStatisticImpl(ResourceName name) {
		super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(),
				new IOOperationsSerializer());
	}

	public OpenFileStatisticImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		this(name);
		this.read(reader, I18n
				.___2("Reading the file statistic ... (<%> %)"),reporter);
	}

	private static class Creator extends
			ValueStatisticCreator<UTF8String, IOOperations> {
		@Override
		protected ValueStatisticCollector<UTF8String, IOOperations> getCollector(
				ValueIterator<IOOperations> rawIt) throws IOException {
			// The cast works only because create always hands Creator an IOValueIterator, which is
			// the type that provides getFilename.
			IOValueIterator it = (IOValueIterator) rawIt;
			ValueStatisticCollector<UTF8String, IOOperations> collector = new ValueStatisticCollector<UTF8String, IOOperations>(
					IOOperations.EMPTY);

			while (it.next()) {
				collector.add(it.getFilename(), it.getValue());
				// The same value is also passed to the one-argument add, which takes no file name.
				collector.add(it.getValue());
			}
			return collector;
		}
	}

	public static OpenFileStatisticImpl create(ResourceName name,
			ProgressReporter reporter) throws IOException {
		GenericElementWithResourceName createElement = (GenericElementWithResourceName) name
				.getLastElement();
		ResourceName filterName = createElement.getName();
		// The returned resource is discarded. The call only makes the resource manager obtain the
		// filter before the filtered source below refers to it.
		filterName.getResourceManager().get(filterName, reporter);

		// For example, a name ending in source / createElement(filter) becomes source /
		// FilterByFileFilterResource(filter), so the iterator sees only filtered values.
		ResourceName filteredSource = name.stripLastElement().addElement(
				new FilterByFileFilterResource(filterName));
		IOValueIterator it = new IOValueIterator(filteredSource, reporter,
				I18n.___2("Creating the file statistic ... (<%> %)"));
		OpenFileStatisticImpl result = new OpenFileStatisticImpl(name);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		write(writer, I18n.___2("Writing the file statistic ... (<%> %)"),reporter);
	}

}
