/*
 * Wraps one thread dump item with the profiling session it belongs to, plus a shared EMPTY value
 * that has neither. Equality and hash use the item's thread and stack trace indices. Only the
 * thread index is serialized, so reading needs the ThreadDump to look that index up again. getSum
 * merges two values into a new item built from createEmptyItem.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public class ThreadDumpValueImpl implements ThreadDumpValue {

  private static final int VERSION = 0;

  private final ThreadDumpItem threadDumpItem;
  private final ProfilingSession session;

  /**
   * Shared empty value; getSum recognises it only by identity, so another instance with a null
   * item is not treated as empty.
   */
  public static final ThreadDumpValue EMPTY = new ThreadDumpValueImpl();

  private ThreadDumpValueImpl() {
    threadDumpItem = null;
    session = null;
  }

  public ThreadDumpValueImpl(final ThreadDumpItem threadDumpItem,
      ProfilingSession session) {
    this.threadDumpItem = threadDumpItem;
    this.session = session;
  }

  @Override
  public boolean equals(Object obj) {
    // Two values with null items are equal. A null item never equals a non-null one, and two
    // non-null items are equal when both thread index and stack trace index match.
    if (obj instanceof ThreadDumpValueImpl) {
      final ThreadDumpItem other = ((ThreadDumpValueImpl) obj)
          .getThreadDumpItem();
      if (other == null || this.getThreadDumpItem() == null) {
        return other == this.getThreadDumpItem();
      }
      return other.getThreadIndex() == this.getThreadDumpItem().getThreadIndex()
          && other.getStackTraceIndex() == this.getThreadDumpItem()
              .getStackTraceIndex();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, thread index 3 and stack trace index 5 give 3 ^ 5 = 6. Null items give 0, in
    // line with equals treating them as equal.
    if (this.getThreadDumpItem() == null) {
      return 0;
    }
    return this.getThreadDumpItem().getThreadIndex()
        ^ this.getThreadDumpItem().getStackTraceIndex();
  }

  public ThreadDumpValueImpl(final ResourceReader reader,
      final ThreadDump threadDump) throws IOException {
    reader.readVersion(ThreadDumpValueImpl.VERSION, ThreadDumpValueImpl.VERSION);
    final int threadIndex = reader.readInt32();
    // A negative index is the -1 that write stores for a null item, so the value reads back with
    // no item.
    if (threadIndex >= 0) {
      this.threadDumpItem = threadDump
          .getThreadDumpItemWithThreadIndex(threadIndex);
    } else {
      this.threadDumpItem = null;
    }
    this.session = reader.getSession();
  }

  /**
   * Writes only the thread index after the version; the session and the stack trace index are not
   * stored.
   */
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(ThreadDumpValueImpl.VERSION);
    if (threadDumpItem != null) {
      writer.writeInt32(threadDumpItem.getThreadIndex());
    } else {
      writer.writeInt32(-1);
    }
  }

  /**
   * Gets the sum of two given thread dump values .
   * 
   * @param toAdd
   *          the thread dump value to add
   * @return the new resulting thread dump value
   */
  public ThreadDumpValue getSum(final ThreadDumpValue toAdd) {
    // Swapping puts EMPTY second, so one null-item check covers both orders. If both are EMPTY the
    // result is EMPTY.
    ThreadDumpValue first = this;
    ThreadDumpValue second = toAdd;

    if (first == EMPTY) {
      final ThreadDumpValue tmp = first;
      first = second;
      second = tmp;
    }
    if (first == EMPTY) {
      return EMPTY;
    }
    assert first.getThreadDumpItem() != null;
    // Both items are added into a new empty item, so neither operand is changed by the sum.
    final ThreadDumpValue result = new ThreadDumpValueImpl(first
        .getThreadDumpItem().createEmptyItem(), first.getSession());
    result.getThreadDumpItem().add(first.getThreadDumpItem());
    if (second != EMPTY) {
      assert second.getThreadDumpItem() != null;
      result.getThreadDumpItem().add(second.getThreadDumpItem());
    }
    return result;
  }

  public ThreadDumpItem getThreadDumpItem() {
    return this.threadDumpItem;
  }

  public ProfilingSession getSession() {
    return this.session;
  }
}
