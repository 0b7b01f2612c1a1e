/*
 * Adapts the generic ValueTreeNodeSerializer to thread dump tree nodes. Both read and write
 * delegate to it, and the read result is cast to ThreadDumpValueTreeNode.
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

class ThreadDumpTreeNodeSerializer implements
    Serializer<ThreadDumpValueTreeNode> {

  /**
   * Built from the same key and value serializers the tree uses, so nodes round-trip with their
   * items and values.
   */
  private ValueTreeNodeSerializer<ThreadDumpTreeItem, ThreadDumpValue> helper;


  public ThreadDumpTreeNodeSerializer(
      Serializer<ThreadDumpTreeItem> keySerializer,
      Serializer<ThreadDumpValue> valueSerializer) {
    helper = new ValueTreeNodeSerializer<>(keySerializer, valueSerializer);
  }

  @Override
  public ThreadDumpValueTreeNode read(ResourceReader reader)
      throws IOException {
    // The cast requires the helper to produce nodes that implement ThreadDumpValueTreeNode.
    return (ThreadDumpValueTreeNode) helper.read(reader);
  }

  @Override
  public void write(ThreadDumpValueTreeNode toWrite, ResourceWriter writer)
      throws IOException {
    helper.write(toWrite, writer);
  }
}
