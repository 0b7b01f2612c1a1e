package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Immutable packet selecting one stack frame of one thread. On the wire it is a long thread id
 * followed by an int frame index, 12 bytes in all.
 */
public final class ThreadListSelectPacketImpl implements ThreadListSelectPacket {
	
	private final long threadId;
	private final int frameIndex;
	
	/**
	 * Reads the packet from the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @return the newly created packet
	 * @throws IOException if an I/O error occurs
	 */
	public static ThreadListSelectPacketImpl read(final DataInputStream in) throws IOException {
		return new ThreadListSelectPacketImpl(in);
	}
	
	/**
	 * Creates an instance by reading its representation from 
	 * the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @throws IOException if an I/O error occurs
	 */
	private ThreadListSelectPacketImpl(final DataInputStream in) throws IOException {
		// Fields must be read in the same order write() emits them: long first, then int.
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();
	}
	
	/**
	 * Creates an instance with the specified thread identifier
	 * and index of the stack frame to be selected.
	 * 
	 * @param threadId the thread identifier
	 * @param frameIndex the index of the stack frame within the stack frame list of the thread.
	 */
    public ThreadListSelectPacketImpl(final long threadId, final int frameIndex) {
    	this.threadId = threadId;
    	this.frameIndex = frameIndex;
	}

    /**
     * {@inheritDoc}
     */
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

    /**
     * {@inheritDoc}
     */
	public DebuggingTag getType() {
		return DebuggingTag.THREAD_LIST_SELECT_TAG;
	}

    /**
     * {@inheritDoc}
     */
	public void write(final DataOutputStream out) throws IOException {
		out.writeLong(this.threadId);
		out.writeInt(this.frameIndex);
	}
	
	public void print(final PrintStream stream) {
		stream.println(this.getType());
		stream.println("    Thread identifier             : " + this.threadId);
		stream.println("    Stack frame index             : " + this.frameIndex);
	}

    /**
     * {@inheritDoc}
     */
	public long getThreadId() {
		return this.threadId;
	}

    /**
     * {@inheritDoc}
     */
	public int getFrameIndex() {
		return this.frameIndex;
	}

	// -- hashCode() and equals(Object) methods --------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Folds the high half of the id onto the low half, then mixes in the frame index. Example:
		// id 0x100000002 and frame 3 give 0x100000003 ^ 3 = 0x100000000, which casts to 0.
		return (int) (((this.threadId >> 32) ^ this.threadId) ^ this.frameIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Requires the exact class; both fields take part, consistent with hashCode.
		if(obj == null || this.getClass() != obj.getClass()) {
			return false;
		} else {
			ThreadListSelectPacketImpl other = (ThreadListSelectPacketImpl) obj;
			return this.threadId == other.threadId && this.frameIndex == other.frameIndex;
		}
	}
}
