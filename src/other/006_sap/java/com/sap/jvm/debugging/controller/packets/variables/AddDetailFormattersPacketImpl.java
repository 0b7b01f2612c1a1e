package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Implementation of {@link AddDetailFormattersPacket}.
 *
 */
public final class AddDetailFormattersPacketImpl implements AddDetailFormattersPacket {

	/** Class names for which detail formatters are added */
	private final String[] classNames;
	/** Expressions for which detail formatters are added */
	private final String[] expressions;
	
	/**
	 * Creates a new {@link AddDetailFormattersPacketImpl} instance by reading its fields from a data stream.
	 * 
	 * @param in	data stream
	 * @return		new {@link AddDetailFormattersPacketImpl} instance
	 * @throws IOException	if there was a problem reading the instance
	 */
	public static AddDetailFormattersPacketImpl read(DataInputStream in) throws IOException {
		// This static factory is the public entry point for decoding; the stream constructor stays
		// private.
		return new AddDetailFormattersPacketImpl(in);
	}

	/**
	 * Creates a new instance by reading its contents from a data stream.
	 * 
	 * @param in	data stream
	 * @throws IOException	if there was a problem reading the instance
	 */
	private AddDetailFormattersPacketImpl(DataInputStream in) throws IOException {
		// The stream holds a pair count, then each class name immediately followed by its
		// expression.
		int size = in.readInt();
		if (size < 0) {
			throw new IOException("Invalid number of detail formatters: " + size);
		}
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		// Reading name and expression alternately per pair guarantees both lists end with the same
		// length.
		for (int i = 0; i < size; i++) {
			names.add(in.readUTF());
			values.add(in.readUTF());
		}
		this.classNames = names.toArray(new String[names.size()]);
		this.expressions = values.toArray(new String[values.size()]);
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @param expressions	expressions for which detail formatters are added, keyed by class name
	 */
	public AddDetailFormattersPacketImpl(Map<String, String> expressions) {
		// The arrays follow the map's iteration order, and equals and hashCode depend on that
		// order.
		this.classNames = new String[expressions.size()];
		this.expressions = new String[expressions.size()];
		int i = 0;
		Set<Entry<String, String>> entries = expressions.entrySet();
		for (Entry<String, String> entry : entries) {
			this.classNames[i] = entry.getKey();
			// The post-increment runs after both stores, so each class name and its expression
			// share an index.
			this.expressions[i++] = entry.getValue();
		}
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param classNames	class names for which detail formatters are added
	 * @param expressions	expressions for which detail formatters are added
	 * @throws IllegalArgumentException if <code>classNames</code> and <code>expressions</code>
	 * 			have a different length
	 */
	public AddDetailFormattersPacketImpl(String[] classNames, String[] expressions) {
		// Pairing is by index, so unequal lengths are rejected here. write() and the getters rely
		// on this.
		if (classNames.length != expressions.length) {
			throw new IllegalArgumentException("Number of class names (" + 
					classNames.length + ") and expressions (" +
					expressions.length + ") must be the same");
		}
		// The arrays are copied so later changes by the caller do not alter this packet.
		this.classNames = classNames.clone();
		this.expressions = expressions.clone();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void dispatch(PacketHandler handler) {
		handler.handle(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public DebuggingTag getType() {
		return DebuggingTag.ADD_DETAIL_FORMATTERS_TAG;
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(DataOutputStream out) throws IOException {
		// This assert only runs with -ea. Every constructor already guarantees equal lengths.
		assert this.classNames.length == this.expressions.length;
		out.writeInt(this.classNames.length);
		for (int i = 0; i < this.classNames.length; i++) {
			out.writeUTF(this.classNames[i]);
			out.writeUTF(this.expressions[i]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void print(PrintStream stream) {
		stream.println(getType());
		for (int i = 0; i < this.classNames.length; i++) {
			// Formatters are numbered from 0 in the printout.
			stream.println("    " + i + ". Detail Formatter            : " + 
					this.classNames[i]);
			stream.println("    Expression                    : " + 
					this.expressions[i]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public int getNumberOfFormatters() {
		assert this.classNames.length == this.expressions.length;
		return this.classNames.length;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getClassName(int index) {
		return this.classNames[index];
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getExpression(int index) {
		return this.expressions[index];
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Order matters: the same pairs in a different order give a different hash and are not
		// equal.
		return Arrays.hashCode(this.classNames) ^
			Arrays.hashCode(this.expressions);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AddDetailFormattersPacketImpl other = (AddDetailFormattersPacketImpl)obj;
		return Arrays.equals(this.classNames, other.classNames) &&
			Arrays.equals(this.expressions, other.expressions);
	}
}
