package com.sap.jvm.profiling.resource;

import java.io.IOException;

/**
 * A packet clone stores a single read packet which can later be written to a writer.
 * 
 */
public class PacketClone {
	
	private final byte[] data;
	private final int type;

	/**
	 * Instantiate a packet clone from a packet type and a byte array.
	 * 
	 * @param packetType The packet type.
	 * @param packetData The packet data. The data is taken from the array, hence, modifying the byte array may lead to strange
	 *        behaviour.
	 */
	PacketClone(int packetType, byte[] packetData) {
		// Rejected here so that write never meets a null array.
		if (packetData == null)
			throw new NullPointerException();
		this.type = packetType;
		this.data = packetData;
	}
	
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt16((short) type);
		// The length field includes the 4 header bytes (two int16 values). For example, 10 data
		// bytes give 14. Because of the short cast, more than 32763 data bytes do not fit.
		writer.writeInt16((short) (data.length+4));
		writer.writeBytes(data);
	}
	
}
