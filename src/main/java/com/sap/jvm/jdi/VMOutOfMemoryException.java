package com.sap.jvm.jdi;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class VMOutOfMemoryException extends RuntimeException 
{
    /**
     * Constructs a VMOutOfMemoryException with no detail message.
     */
    public VMOutOfMemoryException() {}

    /**
     * Constructs a VMOutOfMemoryException with a detail message. 
     * @param s
     */
    public VMOutOfMemoryException(String s) 
    {
        super(s);
    }
}
