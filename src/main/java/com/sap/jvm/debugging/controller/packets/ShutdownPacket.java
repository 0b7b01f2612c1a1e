package com.sap.jvm.debugging.controller.packets;

/**
 * A debugee packet.
 */
public interface ShutdownPacket extends DebuggingPacket {
}
