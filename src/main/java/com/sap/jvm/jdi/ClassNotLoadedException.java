/*
 * Checked exception that records the name of the unloaded class. Both constructors store the name,
 * and only the second sets a detail message.
 */
package com.sap.jvm.jdi;

/**
 * Thrown when a type is needed that its class loader has not loaded yet in the target VM.
 */
public class ClassNotLoadedException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String className;

    public ClassNotLoadedException(String className)
    {
        // With no message, getMessage returns null, and className is the only detail.
        super();
        this.className = className;
    }

    public ClassNotLoadedException(String className, String message)
    {
        super(message);
        this.className = className;
    }

    /** @return the name of the class that is not loaded */
    public String className()
    {
        return this.className;
    }
}
