/*
 * Packet type with no fields of its own beyond the DebuggingPacket contract.
 */
package com.sap.jvm.debugging.controller.packets;

public interface ResumeAllThreadsPacket extends DebuggingPacket {

}
