/*
 * Stateless packet. read returns a new instance without reading from the stream, dispatch sends it
 * to the handler overload for its type, and getType gives the tag used to identify it.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Asks the debugger to suspend all threads of the debuggee. The packet has an empty body.
 */
public final class SuspendAllThreadsPacketImpl implements SuspendAllThreadsPacket {

	public SuspendAllThreadsPacketImpl() {
	}

	public static SuspendAllThreadsPacketImpl read(DataInputStream in) throws IOException {
		return new SuspendAllThreadsPacketImpl();
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.SUSPEND_ALL_THREADS_TAG;
	}

	/**
	 * Writes nothing, in line with read consuming nothing.
	 */
	@Override
	public void write(DataOutputStream out) throws IOException {
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
	}

	@Override
	public int hashCode() {
		return getType().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Any two instances are equal because the packet holds no data; hashCode depends only on
		// the constant tag, so this stays consistent.
		return obj != null && getClass() == obj.getClass();
	}
}
