/*
 * Carries the local variable filter settings over a data stream. The private stream constructor
 * reads the fields in exactly the order that write emits them, so the two must change together. A
 * packet is built with the public constructor or with read, then sent with write, logged with
 * print, or routed to a PacketHandler through dispatch. The regexp array is copied both on the way
 * in and on the way out, so no caller can change a packet's contents.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The four flags and their wire format come from AbstractVariableFilterPacket; this class fixes
 * the tag and handler overload and appends the return value settings: four flags, then the count
 * and the regular expressions of the methods to ignore.
 */
public final class LocalVariableFilterPacketImpl extends AbstractVariableFilterPacket
		implements LocalVariableFilterPacket {
	
	/**
	 * Reads the base flags first through the super constructor, then this class's fields; a stream
	 * that ends early makes DataInputStream throw EOFException.
	 */
	public static LocalVariableFilterPacketImpl read(final DataInputStream in) throws IOException {
		return new LocalVariableFilterPacketImpl(in);
	}

	private final boolean includeReturnValues;
	private final boolean ignoreStoredInLocalVars;
	private final boolean ignoreUsedAsParameter;
	private final boolean ignoreUsedAsReceiver;
	private final String[] methodsToIgnore;

	private LocalVariableFilterPacketImpl(final DataInputStream in) throws IOException {
		super(in);
		this.includeReturnValues = in.readBoolean();
		this.ignoreStoredInLocalVars = in.readBoolean();
		this.ignoreUsedAsParameter = in.readBoolean();
		this.ignoreUsedAsReceiver = in.readBoolean();
		// A negative count throws NegativeArraySizeException; a count of zero gives an empty
		// array, and no strings are read.
		this.methodsToIgnore = new String[in.readInt()];
		for (int i = 0; i < this.methodsToIgnore.length; i++) {
			// Each entry is a modified UTF-8 string with a two-byte length prefix, the form that
			// writeUTF produces.
			this.methodsToIgnore[i] = in.readUTF();
		}
	}

	public LocalVariableFilterPacketImpl(
			final boolean showStatics,
			final boolean showConstants,
			final boolean showSyntheticVariables,
			final boolean showLogicalStructures,
			final boolean includeReturnValues,
			final boolean ignoreStoredInLocalVars,
			final boolean ignoreUsedAsParameter,
			final boolean ignoreUsedAsReceiver,
			final String[] methodsToIgnore) {
		
		super(showStatics, showConstants, showSyntheticVariables, showLogicalStructures);
		this.includeReturnValues = includeReturnValues;
		this.ignoreStoredInLocalVars = ignoreStoredInLocalVars;
		this.ignoreUsedAsParameter = ignoreUsedAsParameter;
		this.ignoreUsedAsReceiver = ignoreUsedAsReceiver;
		// A null array throws NullPointerException here, and later changes to the caller's array
		// do not reach the packet.
		this.methodsToIgnore = methodsToIgnore.clone();
	}

	@Override
	public void write(final DataOutputStream out) throws IOException {
		super.write(out);
		out.writeBoolean(this.includeReturnValues);
		out.writeBoolean(this.ignoreStoredInLocalVars);
		out.writeBoolean(this.ignoreUsedAsParameter);
		out.writeBoolean(this.ignoreUsedAsReceiver);
		// The count comes before the entries so the reader can size its array; writeUTF throws
		// UTFDataFormatException if an encoded regexp exceeds 65535 bytes.
		out.writeInt(this.methodsToIgnore.length);
		for (String regexp : this.methodsToIgnore) {
			out.writeUTF(regexp);
		}
	}

	@Override
	public void print(final PrintStream stream) {
		super.print(stream);
		stream.println("    Show return values            : " + (this.includeReturnValues ? "yes" : "no"));
		stream.println("    Ignore stored in locals       : " + (this.ignoreStoredInLocalVars ? "yes" : "no"));
		stream.println("    Ignore used as parameter      : " + (this.ignoreUsedAsParameter ? "yes" : "no"));
		stream.println("    Ignore used as receiver       : " + (this.ignoreUsedAsReceiver ? "yes" : "no"));
		// Arrays.toString prints the array as, for example, [get.*, is.*].
		stream.println("    Methods to ignore             : " + Arrays.toString(this.methodsToIgnore));
	}

	@Override
	public boolean includeReturnValuesAsVariables() {
		return this.includeReturnValues;
	}

	@Override
	public boolean ignoreReturnValuesStoredInLocalVars() {
		return this.ignoreStoredInLocalVars;
	}

	@Override
	public boolean ignoreReturnValuesUsedAsParameter() {
		return this.ignoreUsedAsParameter;
	}

	@Override
	public boolean ignoreReturnValuesUsedAsReceiver() {
		return this.ignoreUsedAsReceiver;
	}

	@Override
	public String[] getRegexpsForMethodsToIgnore() {
		// Returns a copy, so a caller cannot alter the packet's array through it.
		return this.methodsToIgnore.clone();
	}

	@Override
	public int hashCode() {
		// Example: with a super hash of 7, an empty array (Arrays.hashCode gives 1), and only
		// includeReturnValues and ignoreUsedAsParameter set, the result is 217 + 1 + 16 + 64 =
		// 298.
		return 31 * super.hashCode() + Arrays.hashCode(this.methodsToIgnore)
				+ (this.includeReturnValues ? 16 : 0) + (this.ignoreStoredInLocalVars ? 32 : 0)
				+ (this.ignoreUsedAsParameter ? 64 : 0) + (this.ignoreUsedAsReceiver ? 128 : 0);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		final LocalVariableFilterPacketImpl other = (LocalVariableFilterPacketImpl) obj;
		// The arrays are compared element by element and in order, consistent with Arrays.hashCode
		// in hashCode.
		return this.includeReturnValues == other.includeReturnValues
				&& this.ignoreStoredInLocalVars == other.ignoreStoredInLocalVars
				&& this.ignoreUsedAsParameter == other.ignoreUsedAsParameter
				&& this.ignoreUsedAsReceiver == other.ignoreUsedAsReceiver
				&& Arrays.equals(this.methodsToIgnore, other.methodsToIgnore);
	}

	/**
	 * Kept per class: the handle overload is chosen from the static type of this.
	 */
	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.LOCAL_VARIABLE_FILTER_TAG;
	}
}
