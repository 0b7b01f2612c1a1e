/*
 * Checked exception that names the offending connector arguments; the constructor that takes one
 * name wraps it in a list with one element.
 */
package com.sap.jvm.jdi.connect;

import java.util.Collections;
import java.util.List;

/**
 * Thrown when a connector argument is missing or has a wrong value.
 */
public class IllegalConnectorArgumentsException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final List<String> names;

    public IllegalConnectorArgumentsException(String s, String name)
    {
        super(s);
        this.names = Collections.singletonList(name);
    }

    public IllegalConnectorArgumentsException(String s, List<String> names)
    {
        super(s);
        // The list is wrapped, not copied, so later changes to the caller's list show through
        // argumentNames, while callers of argumentNames cannot change it.
        this.names = Collections.unmodifiableList(names);
    }

    /** @return the names of the arguments that are wrong */
    public List<String> argumentNames()
    {
        return this.names;
    }
}
