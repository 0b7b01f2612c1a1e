/*
 * Holds the per-thread values of one thread dump, keyed by thread index, on top of the generic
 * value statistic with a long key column. It is built either by deserializing through the reader
 * constructor or by create, which walks the items of a single dump. write serializes the data with
 * its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadDumpValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpStatistic;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

/** Simple implementation of the <code>ThreadDumpStatistic</code> interface. */
public final class ThreadDumpStatisticImpl extends ValueStatisticImpl<Long, ThreadDumpValue> implements ThreadDumpStatistic 
{			
	/**
	 * Sets up the key column, the value column and the serializer that both the read and create
	 * paths rely on.
	 */
	protected ThreadDumpStatisticImpl(ResourceName name)
	{
		super(name, new LongColumn(), new ThreadDumpValuesColumnImpl(), new ThreadDumpValuesSerializer());
	}
	
	public ThreadDumpStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
	throws IOException
	{
		this(name);
		// Deserializes immediately, so the reader must be positioned at data produced by write.
		read(reader, I18n._s("Reading the thread dump ... (<%> %)"), reporter);
	}
	
	/**
	 * Uses only the dump at the iterator's starting position, since next is never called. Each
	 * thread item becomes one value keyed by its thread index.
	 */
	public static ThreadDumpStatisticImpl create
	(ResourceName name, ProgressReporter reporter)
	throws IOException
	{
		ValueStatisticCollector<Long, ThreadDumpValue> collector 
		= new ValueStatisticCollector<Long, ThreadDumpValue>(ThreadDumpValueImpl.EMPTY);
		ThreadDumpIterator it = new ThreadDumpIterator(name, reporter, I18n._s("Creating the thread dump ... (<%> %)"));
		ThreadDump threadDump = it.getThreadDump();
		for (ThreadDumpItem threadDumpItem : threadDump.getThreadDumpItems())
		{
			ThreadDumpValue val = new ThreadDumpValueImpl(threadDumpItem, threadDump, 1, name.getSession());			
			collector.add(Long.valueOf(threadDumpItem.getThreadIndex()), val);
		}	
		ThreadDumpStatisticImpl result = new ThreadDumpStatisticImpl(name);
		// Moves the collected key/value pairs into the new statistic, which is returned already
		// filled.
		collector.fillStatistic(result);	
		return result;
	}
	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
	throws IOException
	{
		write(writer, I18n._s("Writing the thread dump ... (<%> %)"), reporter);
	}
}
