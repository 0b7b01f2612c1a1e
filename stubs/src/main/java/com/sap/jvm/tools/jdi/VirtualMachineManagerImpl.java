/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree. It keeps the connectors registered with it; the connectors hand
 * on to the JDK's jdk.jdi (see GenericAttachingConnector and SocketListeningConnector).
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.LaunchingConnector;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the vendor's VirtualMachineManagerImpl: the process-wide connector registry. */
public final class VirtualMachineManagerImpl implements VirtualMachineManagerService {
    private static VirtualMachineManagerImpl instance;

    /**
     * Added connectors and the default connector are only stored, with no way here to read them
     * back, unlike the JDK's manager, which returns them from allConnectors() and
     * defaultConnector().
     */
    private final List<Connector> connectors = new ArrayList<Connector>();
    private LaunchingConnector defaultConnector;

    private VirtualMachineManagerImpl() {
    }

    public static synchronized VirtualMachineManagerImpl virtualMachineManager() {
        if (instance == null) {
            instance = new VirtualMachineManagerImpl();
        }
        return instance;
    }

    @Override
    public synchronized void setDefaultConnector(LaunchingConnector connector) {
        defaultConnector = connector;
    }

    @Override
    public synchronized void addConnector(Connector connector) {
        connectors.add(connector);
    }

    @Override
    public synchronized void removeConnector(Connector connector) {
        connectors.remove(connector);
    }
}
