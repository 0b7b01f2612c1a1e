package com.sap.jvm.jdi;

/**
 * Checked exception declared by the setValue and setValues methods on arrays and frames.
 */
public class InvalidTypeException extends Exception
{
    /**
     * Constructs a InvalidTypeException with no detail message.
     */
    public InvalidTypeException() {}

    /**
     * Constructs a InvalidTypeException with a detail message. 
     * @param s
     */
    public InvalidTypeException(String s) 
    {
        super(s);
    }

}
