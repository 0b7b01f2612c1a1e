/*
 * Unchecked exception that pairs a message with the integer error code the target VM returned, so
 * callers need not declare it.
 */
package com.sap.jvm.jdi;

/**
 * Thrown when the target VM reports an error that the debugger did not expect; carries the JDWP
 * error code.
 */
public class InternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public InternalException(String s, int errorCode)
    {
        super(s);
        this.errorCode = errorCode;
    }

    /** @return the JDWP error code reported by the target VM */
    public int errorCode()
    {
        return this.errorCode;
    }
}
