package com.sap.jvm.jdi;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class ObjectCollectedException extends RuntimeException 
{
    /**
     * Constructs an ObjectCollected with no detail message.
     */
    public ObjectCollectedException() {}

    /**
     * Constructs an ObjectCollected with a detail message. 
     * @param s
     */
    public ObjectCollectedException(String s) 
    {
        super(s);
    }
}
