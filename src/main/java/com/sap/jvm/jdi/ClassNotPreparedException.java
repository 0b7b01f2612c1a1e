package com.sap.jvm.jdi;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class ClassNotPreparedException extends RuntimeException
{
    /**
     * Constructs a ClassNotPreparedException with no detail message.
     */
    public ClassNotPreparedException() {}

    /**
     * Constructs a ClassNotPreparedException with a detail message. 
     * @param s
     */
    public ClassNotPreparedException(String s) 
    {
        super(s);
    }

}
