/*
 * Request that identifies a frame by an 8-byte thread id and a 4-byte frame index and carries two
 * include flags. write always emits the id, the index and both booleans, while the stream
 * constructor accepts bodies that stop after the index. The packet is immutable, reaches handlers
 * through dispatch, and compares all four fields in equals.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class RequestDisassemblyByThreadPacketImpl implements RequestDisassemblyByThreadPacket {

	private final long threadId;
	private final int frameIndex;
	private final boolean includeDisassembly;
	private final boolean includeDecompiledCode;

	public static RequestDisassemblyByThreadPacketImpl read(DataInputStream in) throws IOException {
		return new RequestDisassemblyByThreadPacketImpl(in);
	}

	private RequestDisassemblyByThreadPacketImpl(DataInputStream in) throws IOException {
		// The read order must match write: the long first, then the int.
		this.threadId = in.readLong();
		this.frameIndex = in.readInt();

		/* In order to keep backwards compatibility, the following two checks
		 * are necessary. Older versions of this packet have neither
		 * `includeDisassembly` nor `includeDecompiledCode` serialized.
		 */
		boolean disassembly = true;
		// Absent flags default to true, the same as in the by-name request.
		boolean decompilation = true;
		// As in the by-name packet, available() counts any bytes readable without blocking, so the
		// stream must end where this body ends.
		if (in.available() > 0) {
			disassembly = in.readBoolean();
		}
		// A body of 13 bytes (8 + 4 + 1) sets only the first flag from the stream; a body of 12
		// bytes leaves both flags true.
		if (in.available() > 0) {
			decompilation = in.readBoolean();
		}

		this.includeDisassembly = disassembly;
		this.includeDecompiledCode = decompilation;
	}

	public RequestDisassemblyByThreadPacketImpl(long threadId, int frameIndex, boolean includeDisassembly, boolean includeDecompiledCode) {
		this.threadId = threadId;
		this.frameIndex = frameIndex;
		this.includeDisassembly = includeDisassembly;
		this.includeDecompiledCode = includeDecompiledCode;
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.REQUEST_DISASSEMBLY_BY_THREAD_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(this.threadId);
		out.writeInt(this.frameIndex);
		out.writeBoolean(this.includeDisassembly);
		out.writeBoolean(this.includeDecompiledCode);
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Thread identifier             : " + this.threadId); //$NON-NLS-1$ //$NON-NLS-2$
		stream.println("    Frame index                   : " + this.frameIndex); //$NON-NLS-1$ //$NON-NLS-2$
		stream.println("    Include disassembly           : " + (this.includeDisassembly ? "yes" : "no")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stream.println("    Include decompiled code       : " + (this.includeDecompiledCode ? "yes" : "no")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public long getThreadId() {
		return this.threadId;
	}

	@Override
	public int getFrameIndex() {
		return this.frameIndex;
	}

	@Override
	public boolean includeDisassembly() {
		return this.includeDisassembly;
	}

	@Override
	public boolean includeDecompiledCode() {
		return this.includeDecompiledCode;
	}

	@Override
	public int hashCode() {
		// XORs the folded thread id with the frame index and the flag values 2 and 4. For example,
		// threadId 5, frameIndex 5 and both flags false give (0 ^ 5) ^ 5 = 0, so unequal packets
		// can share a hash.
		return (int)(this.threadId >> 32 ^ this.threadId) ^ this.frameIndex ^ (this.includeDisassembly ? 2 : 0) ^ (this.includeDecompiledCode ? 4 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		RequestDisassemblyByThreadPacketImpl other = (RequestDisassemblyByThreadPacketImpl) obj;
		return this.threadId == other.threadId && this.frameIndex == other.frameIndex && this.includeDisassembly == other.includeDisassembly && this.includeDecompiledCode == other.includeDecompiledCode;
	}

}
