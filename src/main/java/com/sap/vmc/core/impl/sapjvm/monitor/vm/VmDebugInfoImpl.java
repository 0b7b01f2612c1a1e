package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The default implementation of the VmDebugInfo interface
 * @see VmDebugInfo
 */
@Deprecated
public class VmDebugInfoImpl implements VmDebugInfo {

	/**
	 * Creates an VmDebugInfoImpl for the given stream
	 * @param stream the input stream
	 * @throws IOException
	 */
    public VmDebugInfoImpl(DataInputStream stream) throws IOException {
        debugOnDemand = stream.readBoolean();
        // Java evaluates arguments left to right. The first int read becomes the first PortRange
        // argument and the second int the second, so swapping the reads would swap the bounds.
        defaultPortRange = new PortRange(stream.readInt(), stream.readInt());
        debugState = stream.readInt();
        debugPort = stream.readInt();
        // The value is discarded, but the read still requires the string to be present. If the
        // bytes end before it, the constructor throws EOFException.
        stream.readUTF(); // read and ignored
        // This flag is never read from the record, so it is always false.
        applicationDebug = false;
    }

    /**
     * Returns the debugOnDemand.
     * @return boolean
     */
    public boolean isDebugOnDemandSupported() {
        return debugOnDemand;
    }
    
    /**
     * Returns the defaultPortRange.
     * @return PortRange
     */
    public PortRange getDefaultDebugPortRange() {
        return defaultPortRange;
    }
    
    /**
     * Returns the debugState.
     * @return int
     */
    public int getDebugState() {
        return debugState;
    }
    
    /**
     * Returns the debugPort.
     * @return int
     */
    public int getDebugPort() {
        return debugPort;
    }
    
    /**
     * Returns the applicationDebug.
     * @return boolean
     */
    public boolean getApplDebuggingFlag() {
        return applicationDebug;
    }

    private final boolean debugOnDemand;
    private final PortRange defaultPortRange;
    private final int debugState;
    private final int debugPort;
    private final boolean applicationDebug;

}
