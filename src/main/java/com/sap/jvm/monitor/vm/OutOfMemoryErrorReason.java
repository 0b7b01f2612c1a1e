/*
 * Maps reason constants to codes 0 to 3 and back by a linear search over values(); callers of get
 * must handle null for codes outside that range.
 */
package com.sap.jvm.monitor.vm;

/**
 * Why an OutOfMemoryError was thrown. The value is the reason code the VM passes (two bits).
 */
public enum OutOfMemoryErrorReason {
    /** The Java heap is full. */
    JAVA_HEAP_SPACE(0),
    /** The space for class data is full. */
    PERM_GEN_SPACE(1),
    /** The requested array is larger than the VM allows. */
    ARRAY_SIZE_LIMIT(2),
    /** The garbage collector takes too much of the time. */
    GC_OVERHEAD_LIMIT(3);

    private final int value;

    private OutOfMemoryErrorReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the reason with the given code, or null if there is none
     */
    public static OutOfMemoryErrorReason get(int value) {
        // E.g. get(2) returns ARRAY_SIZE_LIMIT, while get(4) or get(-1) falls through to null.
        for (OutOfMemoryErrorReason reason : values()) {
            if (reason.value == value) {
                return reason;
            }
        }
        return null;
    }
}
