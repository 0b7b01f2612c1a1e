/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree. The JDK's jdk.jdi cannot take its place: its connectors build
 * com.sun.jdi mirrors, not com.sap.jvm.jdi ones. Attaching therefore reports that it is not
 * available in this build.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.connect.AttachingConnector;
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.spi.TransportService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the vendor's GenericAttachingConnector: attaches through a given transport. */
public class GenericAttachingConnector implements AttachingConnector {
    static final String NOT_AVAILABLE =
        "Attaching to a VM is not available in this build (no JDWP implementation of com.sap.jvm.jdi)";

    private final TransportService transportService;

    public GenericAttachingConnector(TransportService transportService, boolean addressOptional) {
        this.transportService = transportService;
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
    public VirtualMachine attach(Map<String, ? extends Connector.Argument> arguments) throws IOException {
        throw new IOException(NOT_AVAILABLE);
    }
}
