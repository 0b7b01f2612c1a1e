/*
 * Holds only a raw address as a long, with no type or fields.
 */
package com.sap.jvm.monitor.stacktrace;

/**
 * A reference that is known only by its address, because the object it points to was not
 * recorded in the stack trace.
 */
@Deprecated
public interface AddressValue extends Value {
    long getAddress();
}
