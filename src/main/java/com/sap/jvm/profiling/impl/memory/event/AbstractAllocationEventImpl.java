/*
 * Gives allocation event packets one shared text layout and a heap-versus-stack classification.
 * Concrete subclasses supply the field getters that print reads, and override isStackAllocation
 * when the event describes a stack allocation.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.AllocationEvent;

public abstract class AbstractAllocationEventImpl extends ProfilingPacketImpl implements AllocationEvent {
  // constructor
  protected AbstractAllocationEventImpl() {
  }

  /**
   * Final, so every allocation event prints the same layout: the packet header, then one labelled
   * line per field. The Length line appears only for array classes, and the allocation count line
   * only when the count is above one.
   */
  @Override
  public final void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("Class              : %*C", this.getClassObject());
    stream.formatln("Object id          : %d", this.getObjectId());
    stream.formatln("Size               : %*B", this.getSize());
    if (this.getClassObject().isArrayClass()) {
      stream.formatln("Length             : %d", this.getLength());
    }
    if (this.getNrOfAllocations() > 1) {
      stream.formatln("Nr. of allocations : %d", this.getNrOfAllocations());
    }
    stream.formatln("Thread             : %*T", (int) this.getThreadIndex());
    stream.formatln("Stack trace        : %*S", this.getStackTraceIndex());
    stream.formatln("Inlined top frames : %d", this.getNrOfInlinedTopFrames());
  }

  public boolean isStackAllocation() {
    return false;
  }

  public boolean isHeapAllocation() {
    return !isStackAllocation();
  }
}
