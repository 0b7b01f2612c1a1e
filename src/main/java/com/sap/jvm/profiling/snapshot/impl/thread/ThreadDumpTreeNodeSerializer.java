/*
 * Adapts the generic ValueTreeNodeSerializer to ThreadDumpValueTreeNode. Both directions delegate
 * to a helper built from the key and value serializers, and read() narrows the helper's result by
 * a cast.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ValueTreeNodeSerializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;

import java.io.IOException;

class ThreadDumpTreeNodeSerializer implements Serializer<ThreadDumpValueTreeNode> {
	
	private ValueTreeNodeSerializer<ThreadDumpTreeItem, ThreadDumpValue> helper;
	
	public ThreadDumpTreeNodeSerializer(Serializer<ThreadDumpTreeItem> keySerializer, Serializer<ThreadDumpValue> valueSerializer) {
		
		helper = new ValueTreeNodeSerializer<ThreadDumpTreeItem, ThreadDumpValue>(keySerializer, valueSerializer);
		
		
	}

	@Override
	public ThreadDumpValueTreeNode read(ResourceReader reader) throws IOException {
		
		// The cast succeeds only if the helper produced a ThreadDumpValueTreeNode; any other node
		// type raises ClassCastException.
		return (ThreadDumpValueTreeNode) helper.read(reader);
	
	}

	@Override
	public void write(ThreadDumpValueTreeNode toWrite, ResourceWriter writer)
			throws IOException {

		helper.write(toWrite, writer);
	}

	
}
