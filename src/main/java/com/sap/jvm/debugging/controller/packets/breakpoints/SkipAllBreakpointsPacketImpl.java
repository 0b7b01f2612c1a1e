/*
 * Carries a single skip-all-breakpoints flag as a packet. The flag is read from or written to a
 * stream as one boolean, the packet is dispatched to a PacketHandler, and it prints as its type
 * followed by the flag.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SkipAllBreakpointsPacketImpl implements SkipAllBreakpointsPacket {

	private final boolean skipAllBreakpoints_;

	public static SkipAllBreakpointsPacketImpl read(DataInputStream in) throws IOException {
		return new SkipAllBreakpointsPacketImpl(in);
	}

	private SkipAllBreakpointsPacketImpl(DataInputStream in) throws IOException {
		skipAllBreakpoints_ = in.readBoolean();
	}

	public SkipAllBreakpointsPacketImpl(boolean skipAllBreakpoints) {
		this.skipAllBreakpoints_ = skipAllBreakpoints;
	}

	/**
	 * Passes itself to the handler, so the handler's overload for this packet type runs.
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.SKIP_ALL_BREAKPOINTS;
	}

	/**
	 * Writes exactly one boolean, the same value the stream constructor reads.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(skipAllBreakpoints_);
	}

	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    skip all breakpoints : " + skipAllBreakpoints_);
	}

	public boolean skipAllBreakpoints() {
		return skipAllBreakpoints_;
	}

	@Override
	public int hashCode() {
		return skipAllBreakpoints_ ? 1 : 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Because getClass must match, an instance of a subclass never equals an instance of this
		// class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final SkipAllBreakpointsPacketImpl other = (SkipAllBreakpointsPacketImpl)obj;
		return skipAllBreakpoints_ == other.skipAllBreakpoints_;
	}
}
