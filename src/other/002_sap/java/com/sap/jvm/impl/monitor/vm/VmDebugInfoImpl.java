/*
 * Holds an immutable snapshot of the VM debug interface, built from either a DiagBufReader or a
 * DataInputStream. Both constructors read the same field sequence: a boolean, the from and to
 * ports, a state index, the debug port and the client string. The reader form also checks the
 * start and end markers of a VmDebugInfo node and reads the string with readString, while the
 * stream form reads it with readUTF. The getters only return the stored values.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * An instance of this class holds a snapshot containing information about the VM's debug interface.
 */
public final class VmDebugInfoImpl implements VmDebugInfo, Serializable {

    /** The serial version unique id. */
    private static final long serialVersionUID = -1898688325412996751L;

    private final boolean      debugOnDemand;
    private final PortRange    defaultPortRange;
    private final DebugState   debugState;
    private final int          debugPort;
    private final String       debugClient;


    /**
     * The read order must match the writer exactly, because any shift in it misassigns every field
     * that follows.
     */
    public VmDebugInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("VmDebugInfo");
        this.debugOnDemand = reader.readBoolean();
        int fromPort = reader.readInt();
        int toPort = reader.readInt();
        // A from port of -1 marks an absent default range; the assert that toPort is also -1 runs
        // only when assertions are enabled.
        if (fromPort == -1) {
            assert fromPort == toPort;
            this.defaultPortRange = PortRange.UNDEFINED_PORT_RANGE;
        } else {
            this.defaultPortRange = new PortRange(fromPort, toPort);
        }
        // An index outside 0 to 6 leaves debugState null instead of failing.
        this.debugState = convertIndexToDebugState(reader.readInt());
        this.debugPort = reader.readInt();
        this.debugClient = reader.readString();
        reader.readNodeEnd("VmDebugInfo");
    }

    /**
     * Reads the same sequence without node markers, so the stream must be positioned right at the
     * boolean.
     */
    public VmDebugInfoImpl(final DataInputStream stream) throws IOException {
        this.debugOnDemand = stream.readBoolean();
        int fromPort = stream.readInt();
        int toPort = stream.readInt();
        if (fromPort == -1) {
            assert fromPort == toPort;
            this.defaultPortRange = PortRange.UNDEFINED_PORT_RANGE;
        } else {
            this.defaultPortRange = new PortRange(fromPort, toPort);
        }
        this.debugState = convertIndexToDebugState(stream.readInt());
        this.debugPort = stream.readInt();
        // readUTF expects a two-byte length prefix followed by modified UTF-8 bytes.
        this.debugClient = stream.readUTF();
    }

    /**
     * Maps native state numbers in order, for example 4 to STATE_WAIT_FOR_DEBUGGER and 5 to
     * STATE_DEBUGGER_ATTACHED; negative or larger values return null.
     */
    private DebugState convertIndexToDebugState(final int index) {
        switch(index) {
            case 0:
                return DebugState.STATE_UNKNOWN;
            case 1:
                return DebugState.STATE_NOT_ACTIVE;
            case 2:
                return DebugState.STATE_REQUESTED;
            case 3:
                return DebugState.STATE_STARTING;
            case 4:
                return DebugState.STATE_WAIT_FOR_DEBUGGER;
            case 5:
                return DebugState.STATE_DEBUGGER_ATTACHED;
            case 6:
                return DebugState.STATE_STOPPING;
            default:
                return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmDebugInfo#isDebugOnDemandSupported()
     */
    public boolean isDebugOnDemandSupported() {
        return this.debugOnDemand;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmDebugInfo#getDefaultDebugPortRange()
     */
    public PortRange getDefaultDebugPortRange() {
        return this.defaultPortRange;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmDebugInfo#getDebugState()
     */
    public DebugState getDebugState() {
        // May be null when the source carried an unknown state index.
        return this.debugState;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmDebugInfo#getDebugPort()
     */
    public int getDebugPort() {
        return this.debugPort;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmDebugInfo#getDebugClient()
     */
    public String getDebugClient() {
        return this.debugClient;
    }
}
