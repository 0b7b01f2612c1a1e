/*
 * Writes thread dump values through ThreadDumpValueImpl; what read does depends on setThreadDump.
 * With no thread dump set, read takes nothing from the stream and returns the shared EMPTY value.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpValueImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

public final class ThreadDumpValuesSerializer implements Serializer<ThreadDumpValue> {
  private ThreadDump threadDump;
  
  
  @Override
  public ThreadDumpValue read(ResourceReader reader) throws IOException {
    if (threadDump != null) {
      assert false;
      return new ThreadDumpValueImpl(reader, threadDump, null);
    }
    return ThreadDumpValueImpl.EMPTY;
  }
  
  @Override
  public void write(ThreadDumpValue toWrite, ResourceWriter writer) throws IOException {
    ((ThreadDumpValueImpl)toWrite).write(writer);
  }
  
  /**
   * Changes how every later call to read behaves on this serializer.
   */
  public void setThreadDump(ThreadDump threadDump) {
    this.threadDump = threadDump;
  }
}
