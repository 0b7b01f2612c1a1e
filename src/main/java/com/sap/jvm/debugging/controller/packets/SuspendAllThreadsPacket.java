package com.sap.jvm.debugging.controller.packets;

/**
 * A controller packet.
 *
 */
public interface SuspendAllThreadsPacket extends DebuggingPacket {
}
