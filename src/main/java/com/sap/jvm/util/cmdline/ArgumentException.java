package com.sap.jvm.util.cmdline;

/**
 * The exception thrown when the parsing of the command line failed.
 */
public final class ArgumentException
    extends Exception
{
    /**
     * Constructor with message text.
     */
    public ArgumentException(final String message)
    {
        // Only the message is kept; parse errors carry no cause.
        super(message);
    }
}
