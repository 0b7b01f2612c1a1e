/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree: it hands on to the JDK's own socket listening connector
 * (com.sun.jdi.SocketListen), whose VM is then seen through com.sap.jvm.jdi (JdkMirror).
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.IllegalConnectorArgumentsException;
import com.sap.jvm.jdi.connect.ListeningConnector;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the vendor's SocketListeningConnector: waits for a debuggee on a socket port. */
public class SocketListeningConnector implements ListeningConnector {
    private final com.sun.jdi.connect.ListeningConnector connector =
        com.sun.jdi.Bootstrap.virtualMachineManager().listeningConnectors().stream()
            .filter(c -> c.name().equals("com.sun.jdi.SocketListen")).findFirst().get();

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
    public String startListening(Map<String, ? extends Connector.Argument> arguments)
        throws IOException, IllegalConnectorArgumentsException {
        try {
            return connector.startListening(jdkArguments(arguments));
        } catch (com.sun.jdi.connect.IllegalConnectorArgumentsException e) {
            throw new IllegalConnectorArgumentsException(e.getMessage(), e.argumentNames());
        }
    }

    @Override
    public void stopListening(Map<String, ? extends Connector.Argument> arguments)
        throws IOException, IllegalConnectorArgumentsException {
        try {
            connector.stopListening(jdkArguments(arguments));
        } catch (com.sun.jdi.connect.IllegalConnectorArgumentsException e) {
            throw new IllegalConnectorArgumentsException(e.getMessage(), e.argumentNames());
        }
    }

    @Override
    public VirtualMachine accept(Map<String, ? extends Connector.Argument> arguments)
        throws IOException, IllegalConnectorArgumentsException {
        try {
            return JdkMirror.wrap(connector.accept(jdkArguments(arguments)));
        } catch (com.sun.jdi.connect.IllegalConnectorArgumentsException e) {
            throw new IllegalConnectorArgumentsException(e.getMessage(), e.argumentNames());
        }
    }

    /** The JDK connector's arguments, with the values set here (its own default for empty ones). */
    private Map<String, com.sun.jdi.connect.Connector.Argument> jdkArguments(
        Map<String, ? extends Connector.Argument> arguments) {
        Map<String, com.sun.jdi.connect.Connector.Argument> result = connector.defaultArguments();
        for (String name : arguments.keySet()) {
            String value = ConnectorArgument.value(arguments, name);
            if (!value.isEmpty() && result.containsKey(name)) {
                result.get(name).setValue(value);
            }
        }
        return result;
    }
}
