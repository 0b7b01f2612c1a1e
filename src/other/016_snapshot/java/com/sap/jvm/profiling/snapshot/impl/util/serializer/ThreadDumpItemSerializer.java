/*
 * Hands thread dump tree items to their own stream code: read builds a ThreadDumpTreeItemImpl from
 * the reader, and write calls the item's write. Both directions pass the same value serializer, so
 * an item's values are written and read by one delegate.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpTreeItemImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;

import java.io.IOException;

public class ThreadDumpItemSerializer implements Serializer<ThreadDumpTreeItem> {
  private Serializer<ThreadDumpValue> valueSerializer;
  
  public ThreadDumpItemSerializer(Serializer<ThreadDumpValue> valueSerializer) {
    this.valueSerializer = valueSerializer;
  }
  
  @Override
  public ThreadDumpTreeItem read(ResourceReader reader) throws IOException {
    return new ThreadDumpTreeItemImpl(reader, valueSerializer);
  }
  
  @Override
  public void write(ThreadDumpTreeItem toWrite, ResourceWriter writer) throws IOException {
    toWrite.write(writer, valueSerializer);
  }
  
  /**
   * Returns the same instance used for both reading and writing items.
   */
  public Serializer<ThreadDumpValue> getValueSerializer() {
    return valueSerializer;
  }
}
