/*
 * Carries an ordered array of logical structure definitions as a debugging packet tagged
 * ADD_LOGICAL_STRUCTURES_TAG. On the wire it is a count written with writeInt, followed by each
 * definition's own encoding. read consumes exactly the layout that write produces, so the two must
 * change together. dispatch hands the packet to the handler overload for this type. Equality and
 * hash code compare the definitions element by element, in order.
 */
package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public final class AddLogicalStructuresPacketImpl implements AddLogicalStructuresPacket {
	
	private final LogicalStructureDefinition[] definitions;
	
	public static AddLogicalStructuresPacketImpl read(final DataInputStream in) throws IOException {
		return new AddLogicalStructuresPacketImpl(in);
	}
	
	private AddLogicalStructuresPacketImpl(final DataInputStream in) throws IOException {
		// A negative count makes the array allocation throw NegativeArraySizeException, and a zero
		// count gives an empty packet.
		final int size = in.readInt();
		this.definitions = new LogicalStructureDefinition[size];
		for (int i = 0; i < size; i++) {
			this.definitions[i] = LogicalStructureDefinition.read(in);
		}
	}

	public AddLogicalStructuresPacketImpl(final LogicalStructureDefinition[] definitions) {
		// Cloning the array keeps later changes to the caller's array out of this packet, though
		// the definition objects themselves are shared.
		this.definitions = definitions.clone();
	}

	public void dispatch(final PacketHandler handler) {
		handler.handle(this);
	}

	public DebuggingTag getType() {
		return DebuggingTag.ADD_LOGICAL_STRUCTURES_TAG;
	}

	public void write(final DataOutputStream out) throws IOException {
		out.writeInt(this.definitions.length);
		for (int i = 0; i < this.definitions.length; i++) {
			this.definitions[i].write(out);
		}
	}
	
	public void print(final PrintStream stream) {
		stream.println(getType());
		for (int i = 0; i < this.definitions.length; i++) {
			stream.println("    " + (i + 1) + ". Logical Structure Definition:");
			this.definitions[i].print(stream);
		}
	}

	public int getNumberOfLogicalStructures() {
		return this.definitions.length;
	}

	public LogicalStructureDefinition getStructure(final int index) {
		return this.definitions[index];
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(this.definitions);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		
		final AddLogicalStructuresPacketImpl other = (AddLogicalStructuresPacketImpl) obj;
		return Arrays.equals(this.definitions, other.definitions);
	}
}
