package com.sap.jvm.debugging.controller.packets.variables;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Base class for implementations of {@link VariableFilterPacket} with the ability to read and write
 * the packet from and to a data stream.
 *
 */
public abstract class AbstractVariableFilterPacket implements VariableFilterPacket {

	/** Show static fields? */
	private final boolean showStatics;
	/** Show constants? */
	private final boolean showConstants;
	/** Show synthetic variables? */
	private final boolean showSyntheticVariables;
	/** Show logical structures? */
	private final boolean showLogicalStructures;
	
	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	protected AbstractVariableFilterPacket(DataInputStream in) throws IOException {
		// The four flags are read in the order write() emits them. Reordering either side silently
		// swaps their meanings.
		this.showStatics = in.readBoolean();
		this.showConstants = in.readBoolean();
		this.showSyntheticVariables = in.readBoolean();
		this.showLogicalStructures = in.readBoolean();
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param showStatics			show static fields?
	 * @param showConstants			show constants?
	 * @param showSyntheticVariables show synthetic variables?
	 * @param showLogicalStructures	show logical structures?
	 */
	public AbstractVariableFilterPacket(boolean showStatics, boolean showConstants, boolean showSyntheticVariables, boolean showLogicalStructures) {
		this.showStatics = showStatics;
		this.showConstants = showConstants;
		this.showSyntheticVariables = showSyntheticVariables;
		this.showLogicalStructures = showLogicalStructures;
	}
	
	/**
	 * Writes this instance to the given data stream.
	 * 
	 * @param out	data stream
	 * @throws IOException	if there was a problem writing to the stream
	 */
	public void write(DataOutputStream out) throws IOException {
		// The packet is exactly four bytes, one per flag, with no count or marker.
		out.writeBoolean(showStatics);
		out.writeBoolean(showConstants);
		out.writeBoolean(showSyntheticVariables);
		out.writeBoolean(showLogicalStructures);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void print(PrintStream stream) {
		stream.println(getType());
		stream.println("    Show static fields            : " + (showStatics ? "yes" : "no"));
		stream.println("    Show constants                : " + (showConstants ? "yes" : "no"));
		stream.println("    Show synthetic variables      : " + (showSyntheticVariables ? "yes" : "no"));
		stream.println("    Show logical structures       : " + (showLogicalStructures ? "yes" : "no"));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean showStatics() {
		return showStatics;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean showConstants() {
		return showConstants;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean showSyntheticVariables() {
		return showSyntheticVariables;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean showLogicalStructure() {
		return showLogicalStructures;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Each flag sets its own bit, so the 16 combinations hash to distinct values from 0 to 15.
		// For example, statics plus logical structures gives 1 | 8 = 9.
		return (this.showStatics ? 1 : 0) | (this.showConstants ? 2 : 0) | (this.showSyntheticVariables ? 4 : 0) | (this.showLogicalStructures ? 8 : 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps equals symmetric across subclasses.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractVariableFilterPacket other = (AbstractVariableFilterPacket)obj;
		return (this.showStatics == other.showStatics) && (this.showConstants == other.showConstants) 
			&& (this.showSyntheticVariables == other.showSyntheticVariables) && (this.showLogicalStructures == other.showLogicalStructures);
	}
}
