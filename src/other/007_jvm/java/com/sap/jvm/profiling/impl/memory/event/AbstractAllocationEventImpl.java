/*
 * Gives every allocation event one final text rendering built from getters that subclasses supply.
 * print writes the packet header, then one labelled line per value. Length appears only for array
 * classes and the allocation count only when it is above one, so a single non-array allocation
 * prints six lines after the header.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.AllocationEvent;

/**
 * Abstract base class of all allocation events.
 *
 */
public abstract class AbstractAllocationEventImpl extends ProfilingPacketImpl implements AllocationEvent {

	protected AbstractAllocationEventImpl() {
		/* do nothing */
	}

	@Override
	public final void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Class              : %*C", getClassObject());
		stream.formatln("Object id          : %d", getObjectId());
		stream.formatln("Size               : %*B", getSize());
		if(getClassObject().isArrayClass()) {
			stream.formatln("Length             : %d", getLength());
		}
		if(getNrOfAllocations() > 1) {
			stream.formatln("Nr. of allocations : %d", getNrOfAllocations());
		}
		// The thread index is narrowed to int for the %*T conversion.
		stream.formatln("Thread             : %*T", (int) getThreadIndex());
		stream.formatln("Stack trace        : %*S", getStackTraceIndex());
		stream.formatln("Inlined top frames : %d", getNrOfInlinedTopFrames());
	}
}
