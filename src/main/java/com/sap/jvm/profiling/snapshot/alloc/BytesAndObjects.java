/*
 * Holds four allocation counters: heap bytes, heap objects, stack bytes and stack objects. All
 * fields are final, and each sum returns a new instance rather than changing this one. EMPTY has
 * all four counters at zero.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.util.Value;

public final class BytesAndObjects implements Value<BytesAndObjects> {

    public static final BytesAndObjects EMPTY = new BytesAndObjects(0, 0, 0, 0);

    private final long heapBytes;
    private final long heapObjects;
    private final long stackBytes;
    private final long stackObjects;

    public BytesAndObjects(long bytesHeap, long objectsHeap, long bytesStack, long objectsStack) {
        heapBytes = bytesHeap;
        heapObjects = objectsHeap;
        stackBytes = bytesStack;
        stackObjects = objectsStack;
    }

    /**
     * Adds the heap and stack parts, so 100 heap bytes and 20 stack bytes give 120; long addition
     * wraps silently on overflow.
     */
    public long getBytes() {
        return heapBytes + stackBytes;
    }

    /**
     * Adds the heap and stack objects the same way, so 3 heap objects and 2 stack objects give 5.
     */
    public long getObjects() {
        return heapObjects + stackObjects;
    }

    public long getHeapBytes() {
        return heapBytes;
    }

    public long getHeapObjects() {
        return heapObjects;
    }

    public long getStackBytes() {
        return stackBytes;
    }

    public long getStackObjects() {
        return stackObjects;
    }

    @Override
    public BytesAndObjects getSum(BytesAndObjects that) {
        // Adds field by field, so (10, 1, 4, 2) plus (5, 1, 0, 0) gives (15, 2, 4, 2); a null
        // argument throws NullPointerException.
        return new BytesAndObjects(
                this.heapBytes + that.heapBytes,
                this.heapObjects + that.heapObjects,
                this.stackBytes + that.stackBytes,
                this.stackObjects + that.stackObjects);
    }

    /**
     * Works like the other sum but takes the four counts as raw longs, in the constructor's order,
     * so no second instance is needed.
     */
    public BytesAndObjects getSum(long bytesHeap, long objectsHeap, long bytesStack, long objectsStack) {
        return new BytesAndObjects(
                this.heapBytes + bytesHeap,
                this.heapObjects + objectsHeap,
                this.stackBytes + bytesStack,
                this.stackObjects + objectsStack);
    }

    @Override
    public String toString() {
        // Lists the counters in field order, e.g. "3 heap bytes, 1 heap objects, 0 stack bytes, 0
        // stack objects".
        StringBuilder sb = new StringBuilder();
        sb.append(heapBytes);
        sb.append(" heap bytes, ");
        sb.append(heapObjects);
        sb.append(" heap objects, ");
        sb.append(stackBytes);
        sb.append(" stack bytes, ");
        sb.append(stackObjects);
        sb.append(" stack objects");
        return sb.toString();
    }

}
