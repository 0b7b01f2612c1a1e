package com.sap.jvm.jdi;

/**
 * Deprecated and unchecked; new code should not depend on it being thrown.
 */
@Deprecated
public class InvalidLineNumberException extends RuntimeException
{
    /**
     * Constructs a InvalidLineNumberException with no detail message.
     */
    public InvalidLineNumberException() {}

    /**
     * Constructs a InvalidLineNumberException with a detail message. 
     * @param s
     */
    public InvalidLineNumberException(String s) 
    {
        super(s);
    }

}
