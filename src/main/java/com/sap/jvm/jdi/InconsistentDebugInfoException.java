package com.sap.jvm.jdi;

/**
 * Unchecked, so callers are not forced to catch it.
 */
public class InconsistentDebugInfoException extends RuntimeException
{
    /**
     * Constructs a InconsistentDebugInfoException with no detail message.
     */
    public InconsistentDebugInfoException() {}

    /**
     * Constructs a InconsistentDebugInfoException with a detail message. 
     * @param s
     */
    public InconsistentDebugInfoException(String s) 
    {
        super(s);
    }

}
