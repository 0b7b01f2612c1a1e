/*
 * Maps message categories to native values 0 to 2; getValue is the only conversion, with no lookup
 * from a value back to a constant.
 */
package com.sap.jvm.monitor.vm;

/**
 * Category of a message written to the VM trace. The value is the number the native side uses.
 */
public enum VmTraceMessageClass {
    /** An informational message. */
    INFO(0),
    /** A warning. */
    WARNING(1),
    /** An error. */
    ERROR(2);

    private final int value;

    private VmTraceMessageClass(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
