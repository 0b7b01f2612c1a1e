package com.sap.jvm.jdi;

/**
 * Unchecked; the StackFrame methods do not list it in their throws clauses.
 */
public class InvalidStackFrameException extends RuntimeException
{
    /**
     * Constructs a InvalidStackFrameException with no detail message.
     */
    public InvalidStackFrameException() {}

    /**
     * Constructs a InvalidStackFrameException with a detail message. 
     * @param s
     */
    public InvalidStackFrameException(String s) 
    {
        super(s);
    }

}
