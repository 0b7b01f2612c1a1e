/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree. Without it no VirtualMachine can be built from an accepted
 * connection, so listening reports that it is not available in this build.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.ListeningConnector;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the vendor's SocketListeningConnector: waits for a debuggee on a socket port. */
public class SocketListeningConnector implements ListeningConnector {

    @Override
    public String name() {
        return "com.sap.jvm.jdi.SocketListen";
    }

    @Override
    public String description() {
        return "Accepts socket connections initiated by other VMs";
    }

    @Override
    public Map<String, Connector.Argument> defaultArguments() {
        Map<String, Connector.Argument> result = new LinkedHashMap<String, Connector.Argument>();
        result.put("port", new ConnectorArgument(""));
        result.put("localAddress", new ConnectorArgument(""));
        result.put("timeout", new ConnectorArgument(""));
        return result;
    }

    @Override
    public String startListening(Map<String, ? extends Connector.Argument> arguments) throws IOException {
        throw new IOException(GenericAttachingConnector.NOT_AVAILABLE);
    }

    @Override
    public void stopListening(Map<String, ? extends Connector.Argument> arguments) throws IOException {
        throw new IOException(GenericAttachingConnector.NOT_AVAILABLE);
    }

    @Override
    public VirtualMachine accept(Map<String, ? extends Connector.Argument> arguments) throws IOException {
        throw new IOException(GenericAttachingConnector.NOT_AVAILABLE);
    }
}
