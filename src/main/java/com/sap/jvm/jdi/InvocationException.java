/*
 * Checked exception with a fixed message whose payload is a reference to the exception object in
 * the target VM, read back with exception().
 */
package com.sap.jvm.jdi;

/**
 * Thrown when a method invoked in the target VM throws an exception there.
 */
public class InvocationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final ObjectReference exception;

    public InvocationException(ObjectReference exception)
    {
        super("Exception occurred in target VM");
        this.exception = exception;
    }

    /** @return the exception thrown in the target VM */
    public ObjectReference exception()
    {
        return this.exception;
    }
}
