/*
 * Reads and writes thread dump tree items by handing the stream to the item implementation
 * together with a value serializer supplied at construction. Reading builds a new item straight
 * from the reader, and writing asks the item to write itself.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpTreeItemImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;

import java.io.IOException;

public class ThreadDumpItemSerializer implements Serializer<ThreadDumpTreeItem>
{
	/**
	 * Passed into every item read and write so that the values nested in the tree use the same
	 * encoding in both directions.
	 */
	private Serializer<ThreadDumpValue> valueSerializer;
	
	public ThreadDumpItemSerializer(Serializer<ThreadDumpValue> valueSerializer) 
	{
		this.valueSerializer = valueSerializer;
	}
	
	@Override
	public ThreadDumpTreeItem read(ResourceReader rr) throws IOException 
	{
		return new ThreadDumpTreeItemImpl(rr, valueSerializer);
	}

	@Override
	public void write(ThreadDumpTreeItem toWrite, ResourceWriter writer) throws IOException 
	{
		toWrite.write(writer, valueSerializer);
	}

	public Serializer<ThreadDumpValue> getValueSerializer() 
	{
		return valueSerializer;
	}
}
