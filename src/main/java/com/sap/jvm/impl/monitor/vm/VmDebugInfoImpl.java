package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.VmDebugInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Debug settings of a VM, read once from a DataInputStream. All fields are final, so an instance
 * never changes after construction.
 */
public final class VmDebugInfoImpl implements VmDebugInfo, Serializable{

    private static final long serialVersionUID = -1898688325412996751L;

    private final boolean debugOnDemand;
    private final PortRange defaultPortRange;
    private final DebugState debugState;
    private final int debugPort;
    private final String debugClient;
    private final boolean isLocalOnly;



    /**
     * The stream order is fixed: on-demand flag, port range as from and to, state index, port,
     * client, then an optional local-only flag. Reading a field out of order shifts every value
     * after it.
     */
    public VmDebugInfoImpl(DataInputStream ois) throws IOException {
        debugOnDemand        = ois.readBoolean();
        int fromPort     = ois.readInt();
        int toPort       = ois.readInt();
        // -1 marks a missing range, and then toPort should be -1 as well (checked only when
        // assertions are enabled). In that case the shared UNDEFINED_PORT_RANGE is used instead of
        // a new PortRange.
        if(fromPort==-1) {
            assert fromPort == toPort;
            defaultPortRange     = PortRange.UNDEFINED_PORT_RANGE;
        } else {
            defaultPortRange = new PortRange(fromPort, toPort);
        }
        debugState           = convertIndexToDebugState(ois.readInt());
        debugPort            = ois.readInt();
        debugClient          = ois.readUTF();
        // older streams may end before the local-only flag
        isLocalOnly            = ois.available()>=1?ois.readBoolean():false;
    }

    /**
     * Maps the state index 0..6 from the stream to DebugState. Any other index yields null, so
     * getDebugState can return null.
     */
    private DebugState convertIndexToDebugState(int index) {

        switch (index) {
        case 0:
            // The debug state is unknown
            return DebugState.STATE_UNKNOWN;
        case 1:
            // Debugging has not been requested yet until now.
            return DebugState.STATE_NOT_ACTIVE;

        case 2:
            // A debugger is already requested for the machine.
            return DebugState.STATE_REQUESTED;

        case 3:
            // The debugging agent is available and starting.
            return DebugState.STATE_STARTING;

        case 4:
            // The virtual machine has been started in the debugging mode,
            // but no debugger is attached till now. The virtual machine is
            // waiting for the debugger.
            return DebugState.STATE_WAIT_FOR_DEBUGGER;

        case 5 :
            // There is a debugger attached at the virtual machine.
            return DebugState.STATE_DEBUGGER_ATTACHED;

        case 6 :
            // Stopping debugging.
            return DebugState.STATE_STOPPING;

        default:
            return null;
        }

    }

    /**
     * @see VmDebugInfo#isDebugOnDemandSupported()
     *
     * @return --
     */

    public boolean isDebugOnDemandSupported() {
        return debugOnDemand;
    }

    /**
     * @see VmDebugInfo#getDefaultDebugPortRange()
     *
     * @return --
     */
    public PortRange getDefaultDebugPortRange() {
        return defaultPortRange;
    }

    /**
     * @see VmDebugInfo#getDebugState()
     *
     * @return --
     */
    public DebugState getDebugState() {
        return debugState;
    }

    /**
     * @see VmDebugInfo#getDebugPort()
     *
     * @return --
     */
    public int getDebugPort() {
        return debugPort;
    }

    /**
     * @see VmDebugInfo#getDebugClient()
     *
     * @return --
     */
    public String getDebugClient() {
        return debugClient;
    }


   public boolean isLocalOnly() {
       return isLocalOnly;
   }

}
