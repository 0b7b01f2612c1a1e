package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A controller packet.
 * 
 * 
 */
public final class ThreadListFilterPacketImpl implements
		ThreadListFilterPacket {

	/**
	 * Reads a thread list filter packet from stream
	 * 
	 * @param in
	 *            the input stream to read from
	 * @return the filter packet from stream.
	 * @throws IOException
	 *             if an I/O error occurs while reading from stream
	 */
	public static ThreadListFilterPacketImpl read(final DataInputStream in)
			throws IOException {
		return new ThreadListFilterPacketImpl(in);
	}

	/**
	 * The wire form is one mandatory boolean followed by an optional second one.
	 */
	private ThreadListFilterPacketImpl(final DataInputStream in)
			throws IOException {
		showRunningSystemThreads = in.readBoolean();

		// A sender that writes only the first boolean gets sendOnlyDeltas = false. The check uses
		// in.available(), which counts only bytes readable without blocking.
		if (in.available() > 0) {
			sendOnlyDeltas = in.readBoolean();
		} else {
			// default off
			sendOnlyDeltas = false;
		}
	}

	/**
	 * A new filter package to signal filtering requests to debugee.
	 * 
	 * @param showRunningSystemThreads
	 *            true, if the system threads should be shown, otherwise false
	 * @param sendOnlyDeltas
	 *            true if delta changes packages should be send.
	 */
	public ThreadListFilterPacketImpl(final boolean showRunningSystemThreads,
			final boolean sendOnlyDeltas) {
		this.showRunningSystemThreads = showRunningSystemThreads;
		this.sendOnlyDeltas = sendOnlyDeltas;
	}

	@Override
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.THREAD_LIST_FILTER_TAG;
	}

	/**
	 * Always writes both booleans, two bytes in total.
	 */
	@Override
	public void write(final DataOutputStream out) throws IOException {
		out.writeBoolean(showRunningSystemThreads);
		out.writeBoolean(sendOnlyDeltas);
	}

	@Override
	public void print(final PrintStream stream) {
		stream.println(getType());
		stream.println("    Show running system threads   : "
				+ (showRunningSystemThreads ? "yes" : "no"));
		stream.println("    Send only deltas of changes   : "
				+ (sendOnlyDeltas ? "yes" : "no"));
	}

	/**
	 * Returns true, if the system threads should be shown, otherwise false.
	 * 
	 * @return true, if the system threads should be shown, otherwise false.
	 */
	public boolean showRunningSystemThreads() {
		return showRunningSystemThreads;
	}

	/**
	 * Returns true if only delta changes packages should be send.
	 * 
	 * @return true if only delta changes packages should be send.
	 */
	public boolean sendOnlyDeltas() {
		return sendOnlyDeltas;
	}

	@Override
	public int hashCode() {
		// Distinct bits keep all four combinations apart: 0, 1, 2 and 3.
		return (showRunningSystemThreads ? 1 : 0)
				^ (sendOnlyDeltas ? 2 : 0);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final ThreadListFilterPacketImpl other = (ThreadListFilterPacketImpl) obj;
		return showRunningSystemThreads == other.showRunningSystemThreads
				&& sendOnlyDeltas == other.sendOnlyDeltas;
	}

	private final boolean showRunningSystemThreads;
	private final boolean sendOnlyDeltas;
}
