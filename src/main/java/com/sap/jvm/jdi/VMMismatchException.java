package com.sap.jvm.jdi;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class VMMismatchException extends RuntimeException
{
    
    /**
     * Constructs a VMMismatchException with no detail message.
     */
    public VMMismatchException() 
    {
    }

    /**
     * Constructs a VMMismatchException with a detail message. 
     * @param s
     */
    public VMMismatchException(String s) 
    {
        super(s);
    }

}
