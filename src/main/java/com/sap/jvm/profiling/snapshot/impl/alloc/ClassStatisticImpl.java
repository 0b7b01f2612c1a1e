package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ClassStatistic;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * The statistic which counts bytes/objects allocated for each class.
 */
public class ClassStatisticImpl extends ValueStatisticImpl<ClassObject, BytesAndObjects> implements
		  ClassStatistic {
	/**
	 * @param name the name of the result
	 */
	protected ClassStatisticImpl(ResourceName name) {
		// Starts empty: a class key column, a single BytesAndObjects column, and its serializer.
		super(name, new ClassColumn(name.getSession()), new BytesAndObjectsColumnImpl(),
			  new BytesAndObjectsSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public ClassStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
			  throws IOException {
		this(name);
		read(reader, I18n.___2("Reading the class statistic ... (<%> %)"), reporter);
	}

	/**
	 * @param name the name of the statistic
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
       public static ClassStatisticImpl create(ResourceName name, ProgressReporter reporter)
                        throws IOException {
		AllocationValueIterator[] its =
			  AllocationValueIterator.getIterators(name, reporter,
						I18n.___2("Creating the class statistic ... (<%> %)"), false);
		ClassStatisticImpl result = new ClassStatisticImpl(name);
		// Rows are filled from every iterator before the statistic is returned. An IOException
		// propagates and no instance is returned.
		new Creator().fillInStatistic(result, its);
		return result;
	}

	/**
	 * @param writer the target we write to
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		write(writer, I18n.___2("Writing the class statistic ... (<%> %)"), reporter);
	}

	/**
	 * Turns each raw iterator into a collector keyed by class.
	 */
	private static class Creator extends ValueStatisticCreator<ClassObject, BytesAndObjects> {

		@Override
                protected ValueStatisticCollector<ClassObject, BytesAndObjects> getCollector(ValueIterator<BytesAndObjects> rawIt)
                                throws IOException {
			// Only AllocationValueIterators are expected here. Any other ValueIterator throws
			// ClassCastException.
			AllocationValueIterator it = (AllocationValueIterator) rawIt;
			ValueStatisticCollector<ClassObject, BytesAndObjects> collector =
				  new ValueStatisticCollector<ClassObject, BytesAndObjects>(BytesAndObjects.EMPTY);
			// An iterator with no rows gives a collector that has had nothing added.
			while (it.next()) {
				BytesAndObjects value = it.getValue();
				ClassObject clazz = it.getClassObject();
				// Each value is recorded twice: under its class, and again through the keyless add
				// on the next line. Removing either call changes what the collector holds.
				collector.add(clazz, value);
				collector.add(value);
			}
			return collector;
		}
	}
}
