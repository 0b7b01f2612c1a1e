/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree: it attaches through the given transport and hands the connection
 * on to the JDK's jdk.jdi (VirtualMachineManager.createVirtualMachine), whose VM is then seen
 * through com.sap.jvm.jdi (JdkMirror).
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.connect.AttachingConnector;
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.IllegalConnectorArgumentsException;
import com.sap.jvm.jdi.connect.spi.Connection;
import com.sap.jvm.jdi.connect.spi.TransportService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the vendor's GenericAttachingConnector: attaches through a given transport. */
public class GenericAttachingConnector implements AttachingConnector {
    private final TransportService transportService;
    private final boolean addressOptional;

    public GenericAttachingConnector(TransportService transportService, boolean addressOptional) {
        this.transportService = transportService;
        this.addressOptional = addressOptional;
    }

    @Override
    public String name() {
        return "com.sap.jvm.jdi." + transportService.name() + ".Attach";
    }

    @Override
    public String description() {
        return "Attaches by " + transportService.description() + " to another VM";
    }

    @Override
    public Map<String, Connector.Argument> defaultArguments() {
        Map<String, Connector.Argument> result = new LinkedHashMap<String, Connector.Argument>();
        result.put("address", new ConnectorArgument(""));
        result.put("timeout", new ConnectorArgument(""));
        return result;
    }

    @Override
    public VirtualMachine attach(Map<String, ? extends Connector.Argument> arguments)
        throws IOException, IllegalConnectorArgumentsException {
        String address = ConnectorArgument.value(arguments, "address");
        String timeout = ConnectorArgument.value(arguments, "timeout");
        if (address.isEmpty() && !addressOptional) {
            throw new IllegalConnectorArgumentsException("Argument is not defined", "address");
        }
        long attachTimeout;
        try {
            attachTimeout = timeout.isEmpty() ? 0 : Long.parseLong(timeout);
        } catch (NumberFormatException e) {
            throw new IllegalConnectorArgumentsException("Argument is not a number", "timeout");
        }
        Connection connection = transportService.attach(address, attachTimeout, 0);
        return JdkMirror.wrap(com.sun.jdi.Bootstrap.virtualMachineManager()
            .createVirtualMachine(new JdkConnection(connection)));
    }

    /** A com.sap.jvm.jdi connection as the JDK's JDI takes it. */
    private static final class JdkConnection extends com.sun.jdi.connect.spi.Connection {
        private final Connection connection;

        JdkConnection(Connection connection) {
            this.connection = connection;
        }

        @Override
        public byte[] readPacket() throws IOException {
            return connection.readPacket();
        }

        @Override
        public void writePacket(byte[] pkt) throws IOException {
            connection.writePacket(pkt);
        }

        @Override
        public void close() throws IOException {
            connection.close();
        }

        @Override
        public boolean isOpen() {
            return connection.isOpen();
        }
    }
}
