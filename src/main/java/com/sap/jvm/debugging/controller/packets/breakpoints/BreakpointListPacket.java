package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A packet carrying a list of breakpoint specifications.
 */
public interface BreakpointListPacket extends DebuggingPacket {
    
    /**
     * Returns the number of breakpoint specification within
     * this packet.
     * 
     * @return the number of breakpoint specifications
     */
    int getBreakpointCount();
    
    /**
     * Returns the breakpoint specification at the specified index.
     * 
     * @param index the index of the breakpoint specification
     * @return the breakpoint specification
     * @throws IndexOutOfBoundsException if the index is out of range
     *         (<tt>index &lt; 0 || index &gt;= getBreakpointCount()</tt>)
     */
    BreakpointSpecification getBreakpoint(final int index);
    
    /**
     * Returns all breakpoint specifications within the packet
     * 
     * @return all breakpoint specifications
     */
    BreakpointSpecification[] getBreakpoints();
}
