/*
 * A per-class allocation statistic that sums a BytesAndObjects value for each class and also keeps
 * a grand total. It is read back from a resource or built in one pass over the allocation value
 * iterators. The nested Creator drains each iterator into a collector, and ValueStatisticCreator
 * fills the result from the collectors.
 */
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

public class ClassStatisticImpl extends
		ValueStatisticImpl<ClassObject, BytesAndObjects> implements
		ClassStatistic {

	protected ClassStatisticImpl(ResourceName name) {
		// The class column is bound to the resource's session, and a single bytes-and-objects
		// column holds the per-class value.
		super(name, new ClassColumn(name.getSession()), new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
	}

	public ClassStatisticImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, I18n._s("Reading the class statistic ... (<%> %)"), reporter);
	}
	
	public static ClassStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		AllocationValueIterator[] its = AllocationValueIterator.getIterators(name, reporter, I18n._s("Creating the class statistic ... (<%> %)"), false);
		final ClassStatisticImpl result = new ClassStatisticImpl(name);
		// The creator receives every iterator from getIterators and asks for one collector per
		// iterator.
		new Creator().fillInStatistic(result, its);
		return result;
	}
	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		write(writer, I18n._s("Writing the class statistic ... (<%> %)"), reporter);
	}
	
	private static class Creator extends ValueStatisticCreator<ClassObject, BytesAndObjects>
	{
		@Override
		protected ValueStatisticCollector<ClassObject, BytesAndObjects> getCollector(
				ValueIterator<BytesAndObjects> rawIt) throws IOException {
			// The cast relies on the raw iterator being an AllocationValueIterator, which holds
			// for the iterators create passes in.
			final AllocationValueIterator it = (AllocationValueIterator) rawIt;
			// The collector starts from BytesAndObjects.EMPTY, so a class or total with no
			// recorded values sums to EMPTY.
			ValueStatisticCollector<ClassObject, BytesAndObjects> collector = new ValueStatisticCollector<ClassObject, BytesAndObjects>(BytesAndObjects.EMPTY);
			// Drains the iterator completely; afterwards it has no entries left.
			while (it.next()) {
				final BytesAndObjects value = it.getValue();
				final ClassObject clazz = it.getClassObject();
				// Each value is added twice: once under its class and once to the overall total.
				// For example, values a1 and a2 for class A and b1 for class B give A = a1+a2, B =
				// b1, and a total of a1+a2+b1.
				collector.add(clazz, value);
				collector.add(value);
			}
			return collector;
		}
	}

}
