package com.sap.jvm.jdi;

/**
 * Deprecated and unchecked; new code should not depend on it being thrown.
 */
@Deprecated
public class InvalidCodeIndexException extends RuntimeException
{
    /**
     * Constructs a InvalidCodeIndexException with no detail message.
     */
    public InvalidCodeIndexException() {}

    /**
     * Constructs a InvalidCodeIndexException with a detail message. 
     * @param s
     */
    public InvalidCodeIndexException(String s) 
    {
        super(s);
    }
}
