package com.sap.jvm.jdi;

/**
 * Checked exception, unlike most exceptions in this package, so callers must catch or declare it.
 */
public class IncompatibleThreadStateException extends Exception
{
    /**
     * Constructs an IncompatibleThreadStateException with no detail message.
     */
    public IncompatibleThreadStateException() {}

    /**
     * Constructs an IncompatibleThreadStateException with a detail message. 
     * @param s
     */
    public IncompatibleThreadStateException(String s) 
    {
        super(s);
    }

}
