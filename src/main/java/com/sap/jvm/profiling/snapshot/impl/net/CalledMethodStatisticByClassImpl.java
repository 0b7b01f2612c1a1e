/*
 * Holds a per-class statistic of network operations with self and total values. The statistic is
 * either read from a stored resource or computed through create from network value iterators, and
 * it is written back through a resource writer. Both paths start from the protected constructor,
 * which only hands the base class its key column, two value columns and a serializer. Rows are
 * then added by the inherited read or by CalledMethodStatisticByClassCreator.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class CalledMethodStatisticByClassImpl
	extends SelfAndTotalValueStatisticImpl<ClassObject, NetworkOperations>
	implements CalledMethodStatisticByClass
{
	/**
	 * Calls getSession on the name for ClassColumn, so the name must not be null. Each of the two
	 * value slots gets its own NetworkOperationsColumnImpl instead of sharing one instance.
	 */
	protected CalledMethodStatisticByClassImpl(ResourceName name)
	{
		super(
				name,
				new ClassColumn(name.getSession()),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsColumnImpl(),
				new NetworkOperationsSerializer());
	}
	
	public CalledMethodStatisticByClassImpl(
			ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
	{
		this(name);
		// read runs only after this(name) has set up the columns and serializer it relies on; an
		// IOException leaves the constructor, so no half-read object is returned.
		read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
	}



	public static CalledMethodStatisticByClassImpl create(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		// The final false is passed to getIterators unchanged, and the whole iterator array goes
		// to the creator.
		NetworkValueIterator[] its =
			NetworkValueIterator.getIterators(
					name, reporter, I18n.___2("Creating the method statistic by class ... (<%> %)"), false);

		CalledMethodStatisticByClassImpl result = new CalledMethodStatisticByClassImpl(name);
		// The creator fills the statistic in place, so create returns the same instance it
		// constructed.
		new CalledMethodStatisticByClassCreator<NetworkOperations>().fillInStatistic(result, its);

		return result;
	}
	
	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
	}
}
