/*
 * Unchecked exception that takes an optional detail message and passes it to RuntimeException.
 */
package com.sap.jvm.jdi;

public class VMDisconnectedException extends RuntimeException
{
    public VMDisconnectedException() 
    {
    }

    public VMDisconnectedException(String message) 
    {
        super(message);
    }

}
