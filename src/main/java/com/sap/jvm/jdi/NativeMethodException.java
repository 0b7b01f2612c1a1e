package com.sap.jvm.jdi;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class NativeMethodException extends RuntimeException
{

    /**
     * Constructs a NativeMethodException with no detail message.
     */
    public NativeMethodException() {}

    /**
     * Constructs a NativeMethodException with a detail message.
     * @param s the detail message.
     */
    public NativeMethodException(String s) 
    {
        super(s);
    }

}
