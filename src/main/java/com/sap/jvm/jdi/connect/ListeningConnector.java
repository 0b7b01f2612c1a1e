/*
 * Listens for a target VM to connect. startListening returns the address being listened on, accept
 * waits for a VM and returns it, and stopListening ends the listening.
 */
package com.sap.jvm.jdi.connect;

import com.sap.jvm.jdi.VirtualMachine;

import java.io.IOException;
import java.util.Map;

/**
 * A connector that listens for a target VM to connect to the debugger.
 */
public interface ListeningConnector extends Connector
{
    public String startListening(Map<String, ? extends Connector.Argument> arguments) throws IOException, IllegalConnectorArgumentsException;
    public void stopListening(Map<String, ? extends Connector.Argument> arguments) throws IOException, IllegalConnectorArgumentsException;
    public VirtualMachine accept(Map<String, ? extends Connector.Argument> arguments) throws IOException, IllegalConnectorArgumentsException;
}
