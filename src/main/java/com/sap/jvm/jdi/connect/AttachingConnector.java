/*
 * Attaches to a target VM that is already running, using the given connector arguments, and
 * returns it; bad arguments raise IllegalConnectorArgumentsException.
 */
package com.sap.jvm.jdi.connect;

import com.sap.jvm.jdi.VirtualMachine;

import java.io.IOException;
import java.util.Map;

/**
 * A connector that attaches to a running target VM.
 */
public interface AttachingConnector extends Connector
{
    public VirtualMachine attach(Map<String, ? extends Connector.Argument> arguments) throws IOException, IllegalConnectorArgumentsException;
}
