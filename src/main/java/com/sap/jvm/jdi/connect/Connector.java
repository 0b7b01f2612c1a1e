/*
 * Names and describes one way to connect, and gives its default arguments keyed by name, which
 * callers set with Argument.setValue and then pass back to connect.
 */
package com.sap.jvm.jdi.connect;

import java.io.Serializable;
import java.util.Map;

/**
 * A way to connect a debugger with a target VM.
 */
public interface Connector
{
    public String name();
    public String description();
    public Map<String, Connector.Argument> defaultArguments();

    /**
     * An argument of a connector, with its current value.
     */
    public interface Argument extends Serializable
    {
        public void setValue(String value);
    }
}
