/*
 * An immutable pair of flags that selects heap allocations, stack allocations or both. It tests
 * statistic iterators and single events, combines with another filter through narrow, and is
 * stored as two booleans.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackIterator;

import java.io.IOException;

/**
 * Selects allocations by where they were made: on the heap, on the stack, or both.
 */
public final class AllocationAreaFilter {
	private final boolean heapAllocations;
	private final boolean stackAllocations;

	public AllocationAreaFilter(boolean heapAllocations, boolean stackAllocations) {
		this.heapAllocations = heapAllocations;
		this.stackAllocations = stackAllocations;
	}

	/**
	 * Reads the two flags in the order write() writes them.
	 */
	public AllocationAreaFilter(ResourceReader reader) throws IOException {
		// The order must match write: heap first, then stack.
		this.heapAllocations = reader.readBoolean();
		this.stackAllocations = reader.readBoolean();
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeBoolean(heapAllocations);
		writer.writeBoolean(stackAllocations);
	}

	public boolean matchesHeapAllocations() {
		return heapAllocations;
	}

	public boolean matchesStackAllocations() {
		return stackAllocations;
	}

	/**
	 * True if the current statistic entry holds allocations of an area this filter lets through.
	 */
	public boolean matches(ClassAndStackIterator it) {
		// An entry passes if any of its areas is enabled. Example: with heap false and stack true,
		// an entry that is only a heap allocation fails. A filter with both flags false matches
		// nothing.
		return (heapAllocations && it.isHeapAllocation()) || (stackAllocations && it.isStackAllocation());
	}

	public boolean matches(AllocationEvent event) {
		// An event counts as exactly one area: a stack allocation uses stackAllocations and every
		// other event uses heapAllocations. Example: with (true, false), a stack event fails.
		return event.isStackAllocation() ? stackAllocations : heapAllocations;
	}

	/**
	 * Returns the filter that lets through only what both this and the other filter let through.
	 */
	public AllocationAreaFilter narrow(AllocationAreaFilter other) {
		// A flagwise AND, so narrowing can only remove areas. Example: (true, true) narrowed by
		// (true, false) gives (true, false).
		return new AllocationAreaFilter(heapAllocations && other.heapAllocations, stackAllocations && other.stackAllocations);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AllocationAreaFilter && heapAllocations == ((AllocationAreaFilter) obj).heapAllocations
				&& stackAllocations == ((AllocationAreaFilter) obj).stackAllocations;
	}

	@Override
	public int hashCode() {
		// Packs the flags into bits 0 and 1, so the four possible filters get the distinct hashes
		// 0 to 3, in line with equals.
		return (heapAllocations ? 1 : 0) | (stackAllocations ? 2 : 0);
	}

	@Override
	public String toString() {
		return "allocation area filter (heap: " + heapAllocations + ", stack: " + stackAllocations + ")";
	}
}
