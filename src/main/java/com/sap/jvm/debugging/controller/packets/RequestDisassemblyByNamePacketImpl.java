package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class RequestDisassemblyByNamePacketImpl implements RequestDisassemblyByNamePacket {

	private final String className;
	private final long classObjectId;
	private final boolean includeDisassembly;
	private final boolean includeDecompiledCode;

	public static RequestDisassemblyByNamePacketImpl read(DataInputStream in) throws IOException {
		return new RequestDisassemblyByNamePacketImpl(in);
	}

	private RequestDisassemblyByNamePacketImpl(DataInputStream in) throws IOException {
		this.className = in.readUTF();
		this.classObjectId = in.readLong();

		/* In order to keep backwards compatibility, the following two checks
		 * are necessary. Older versions of this packet have neither
		 * `includeDisassembly` nor `includeDecompiledCode` serialized.
		 */
		boolean disassembly = true;
		// Missing flags default to true, so a body that stops after the id is read as asking for
		// both views.
		boolean decompilation = true;
		// This check expects the stream to end where this packet's body ends, because available()
		// counts every byte readable without blocking.
		if (in.available() > 0) {
			disassembly = in.readBoolean();
		}
		// With only one byte left, the first flag is read from the stream and the second keeps its
		// default of true.
		if (in.available() > 0) {
			decompilation = in.readBoolean();
		}

		this.includeDisassembly = disassembly;
		this.includeDecompiledCode = decompilation;
	}

	public RequestDisassemblyByNamePacketImpl(String className, long classObjectId, boolean includeDisassembly, boolean includeDecompiledCode) {
		this.className = className;
		this.classObjectId = classObjectId;
		this.includeDisassembly = includeDisassembly;
		this.includeDecompiledCode = includeDecompiledCode;
	}

	@Override
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	@Override
	public DebuggingTag getType() {
		return DebuggingTag.REQUEST_DISASSEMBLY_BY_NAME_TAG;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(this.className);
		out.writeLong(this.classObjectId);
		out.writeBoolean(this.includeDisassembly);
		out.writeBoolean(this.includeDecompiledCode);
	}

	@Override
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Class name                    : " + this.className); //$NON-NLS-1$ //$NON-NLS-2$
		stream.println("    Class object identifier       : " + this.classObjectId); //$NON-NLS-1$ //$NON-NLS-2$
		stream.println("    Include disassembly           : " + (this.includeDisassembly ? "yes" : "no")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stream.println("    Include decompiled code       : " + (this.includeDecompiledCode ? "yes" : "no")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String getClassName() {
		return this.className;
	}

	@Override
	public long getClassObjectId() {
		return this.classObjectId;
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
		int result = 29;
		result ^= this.className == null ? 0 : this.className.hashCode();
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, which gives the same
		// result as Long.hashCode. For example, id 0x100000001 folds to 0.
		result ^= (int) ((this.classObjectId >> 32) ^ this.classObjectId);
		// The flags XOR in the distinct values 2 and 4, so toggling either flag changes the hash.
		result ^= this.includeDisassembly ? 2 : 0;
		result ^= this.includeDecompiledCode ? 4 : 0;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		RequestDisassemblyByNamePacketImpl other = (RequestDisassemblyByNamePacketImpl) obj;
		if (this.includeDisassembly != other.includeDisassembly || this.includeDecompiledCode != other.includeDecompiledCode) {
			return false;
		}

		// A null name equals only another null name with the same id, and both flags must match in
		// every case.
		if (this.className == null) {
			return other.className == null && this.classObjectId == other.classObjectId;
		}
		return this.classObjectId == other.classObjectId && this.className.equals(other.className);
	}

}
