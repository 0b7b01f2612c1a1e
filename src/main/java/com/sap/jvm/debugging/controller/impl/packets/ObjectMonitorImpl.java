/*
 * The monitor travels as a single UTF string. The handle constructor builds the text once, write
 * sends it, and the stream constructor reads it back, so equality, hashing and printing all depend
 * on the text alone.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.types.ObjectHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object monitor of a thread (contended, waited on or owned), as sent in a thread list packet:
 * only its display text travels, in the form "Type (id=n)" used for objects elsewhere.
 */
public final class ObjectMonitorImpl implements ThreadListPacket.ObjectMonitor {

	private final String text;

	public ObjectMonitorImpl(final ObjectHandle monitor) {
		// Example: a class with display name "Object" and id 42 gives "Object (id=42)".
		this.text = monitor.getClassHandle().getDisplayName() + " (id=" + monitor.getId() + ')';
	}

	public ObjectMonitorImpl(final DataInputStream in) throws IOException {
		this.text = in.readUTF();
	}

	public void write(final DataOutputStream out) throws IOException {
		// writeUTF allows at most 65535 encoded bytes; a longer text throws
		// UTFDataFormatException.
		out.writeUTF(this.text);
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public String toString() {
		return this.text;
	}

	@Override
	public int hashCode() {
		return this.text.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof ObjectMonitorImpl && this.text.equals(((ObjectMonitorImpl) obj).text);
	}
}
