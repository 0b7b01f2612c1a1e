/*
 * Maps the two policies to native indexes 0 and 1 and back; getByIndex throws for any other index,
 * e.g. 2. These indexes differ from the EventRequest constants, where SUSPEND_ALL is 2, so the two
 * must not be mixed.
 */
package com.sap.jvm.monitor.vm;

/**
 * Whether the VM suspends its threads when a debugger attaches. The index is the number the
 * native side uses.
 */
public enum SuspendPolicy {
    /** No thread is suspended. */
    SUSPEND_NONE(0),
    /** All threads are suspended. */
    SUSPEND_ALL(1);

    private final int index;

    private SuspendPolicy(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * @throws IllegalArgumentException if no policy has the given index
     */
    public static SuspendPolicy getByIndex(int index) {
        for (SuspendPolicy policy : values()) {
            if (policy.index == index) {
                return policy;
            }
        }
        throw new IllegalArgumentException("Invalid suspend policy index " + index);
    }
}
