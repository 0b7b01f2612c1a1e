/*
 * Decodes one VM's debug settings from a serialized record into an immutable value object that
 * answers the VmDebugInfo getters. Both constructors read the same field order: the
 * debug-on-demand flag, two port-range ints, the debug state, the debug port, and then a string
 * that is read and discarded. One constructor reads through a DiagBufReader framed by
 * "VmDebugInfo" node markers; the other reads a raw DataInputStream. Application debugging is
 * never read and is always false.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Debug information for a VM.
 */
@Deprecated
public class VmDebugInfoImpl implements VmDebugInfo {
    /**
     * The start and end node names must match the record's framing; any read failure leaves the
     * object unbuilt and propagates as IOException.
     */
    public VmDebugInfoImpl(DiagBufReader diagBufReader) throws IOException {
        diagBufReader.readNodeStart("VmDebugInfo");
        debugOnDemand = diagBufReader.readBoolean();
        // Java evaluates arguments left to right, so the first int read becomes PortRange's first
        // argument and the second int its second.
        defaultPortRange = new PortRange(diagBufReader.readInt(), diagBufReader.readInt());
        debugState = diagBufReader.readInt();
        debugPort = diagBufReader.readInt();
        // The string's value is dropped; it is read only so the reader is positioned at the node
        // end checked next.
        diagBufReader.readString();
        applicationDebug = false;
        diagBufReader.readNodeEnd("VmDebugInfo");
    }

    public VmDebugInfoImpl(DataInputStream dataInputStream) throws IOException {
        debugOnDemand = dataInputStream.readBoolean();
        defaultPortRange = new PortRange(dataInputStream.readInt(), dataInputStream.readInt());
        debugState = dataInputStream.readInt();
        debugPort = dataInputStream.readInt();
        // The UTF string is consumed and discarded so the stream is left past this record.
        dataInputStream.readUTF();
        applicationDebug = false;
    }

    // -- Methods -----------------------------------------------------

    /**
     * @see VmDebugInfo#isDebugOnDemandSupported()
     */
    public boolean isDebugOnDemandSupported() {
        return this.debugOnDemand;
    }

    /**
     * @see VmDebugInfo#getDefaultDebugPortRange()
     */
    public PortRange getDefaultDebugPortRange() {
        return defaultPortRange;
    }


    /**
     * @see VmDebugInfo#getDebugState()
     */
    public int getDebugState() {
        return debugState;
    }


    /**
     * @see VmDebugInfo#getDebugPort()
     */
    public int getDebugPort() {
        return debugPort;
    }


    /**
     * @see VmDebugInfo#getApplDebuggingFlag()
     */
    public boolean getApplDebuggingFlag() {
        return applicationDebug;
    }

    // -- Fields ----------------------------------------------------------

    private final PortRange defaultPortRange;
    private final int debugState;
    private final int debugPort;
    private final boolean applicationDebug;
    private final boolean debugOnDemand;
}
