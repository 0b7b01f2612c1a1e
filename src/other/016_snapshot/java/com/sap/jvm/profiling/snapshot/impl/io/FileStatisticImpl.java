/*
 * Keeps the I/O operations summed per file name, keyed by UTF8String. It is either built by
 * create() from an IOValueIterator or read back from a resource reader. The nested Creator drains
 * the iterator into a ValueStatisticCollector. Its fillInStatistic call then turns that collector
 * into this statistic's contents.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.FileStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class FileStatisticImpl
extends ValueStatisticImpl<UTF8String, IOOperations>
implements FileStatistic
{
	protected FileStatisticImpl(ResourceName name)
	{
		// The key column, value column and serializer set how entries are stored and how read and
		// write encode them.
		super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
	}
	
	public FileStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
	throws IOException
	{
		this(name);
		
		// Uses the column and serializer setup from the protected constructor before reading, so
		// the reader's data is decoded with the same layout that write produces.
		read(reader, I18n._s("Reading the file statistic ... (<%> %)"), reporter);
	}
	
	public static FileStatisticImpl create(ResourceName name, ProgressReporter reporter)
	throws IOException
	{
		// This constructor derives the snapshot from the name, so only the name is needed here.
		IOValueIterator it = new IOValueIterator(name, reporter, I18n._s("Creating the file statistic ... (<%> %)"));

		FileStatisticImpl result = new FileStatisticImpl(name);
		new Creator().fillInStatistic(result, it);
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException 
	{
		write(writer, I18n._s("Writing the file statistic ... (<%> %)"), reporter);
	}

	private static class Creator 
	extends ValueStatisticCreator<UTF8String, IOOperations>
	{
		@Override
		protected ValueStatisticCollector<UTF8String, IOOperations> 
		getCollector(ValueIterator<IOOperations> rawIt) 
		throws IOException 
		{
			// The cast works because create always supplies an IOValueIterator. That type exposes
			// getFilename, which the generic ValueIterator does not.
			IOValueIterator it = (IOValueIterator)rawIt;
			
			// The collector is built with IOOperations.EMPTY as its empty value.
			ValueStatisticCollector<UTF8String, IOOperations> collector = new ValueStatisticCollector<UTF8String, IOOperations>(IOOperations.EMPTY);
			while (it.next())
			{							
				// Each step's value is added under its file name and also passed to the key-less
				// add, so every value is recorded twice.
				collector.add(it.getFilename(), it.getValue());
				collector.add(it.getValue());
			}
			return collector;
		}		
	}
}
