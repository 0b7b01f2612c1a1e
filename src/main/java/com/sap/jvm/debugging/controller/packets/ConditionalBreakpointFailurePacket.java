/*
 * Read-only view of a packet carrying a name, a BreakpointType and a message string.
 */
package com.sap.jvm.debugging.controller.packets;

import com.sap.jvm.debugging.presentation.BreakpointType;

public interface ConditionalBreakpointFailurePacket extends DebuggingPacket {

	String getName();

	BreakpointType getBreakpointType();

	String getMessage();

}
