/*
 * Packet type carrying one flag that says whether all breakpoints are skipped.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;

public interface SkipAllBreakpointsPacket extends DebuggingPacket {

	boolean skipAllBreakpoints();
}
