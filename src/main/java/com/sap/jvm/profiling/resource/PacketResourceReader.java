package com.sap.jvm.profiling.resource;

import java.io.IOException;

/**
 * <p>
 * The reader interface for a sequence of packets, for use by user interfaces as well as a data manipulation and conversion.
 * </p>
 * <p>
 * Reading from resource happens primarily as a sequence of resource packets.
 * </p>
 * 
 */
public interface PacketResourceReader extends ResourceReader {

	/**
	 * Computes the next packet type and returns it.
	 * 
	 * @return The next packet type.
	 */
	public int nextPacketType() throws IOException;

	/**
	 * Reads in the next packet into the current read data buffer and returns true if it was successful. If there are no more
	 * packets to be read, this function returns false.
	 * 
	 * @return true if a packet was read in, false, otherwise.
	 */
	public boolean nextPacket() throws IOException;

	/**
	 * The number of packets read so far.
	 * 
	 * @return The number of packets read so far.
	 */
	public long getNrOfReadPackets();

	/**
	 * The number of packets to be read in total.
	 * 
	 * @return The number of packets to be read.
	 */
	public long getNrOfPacketsToRead();

	/**
	 * @return The number of bytes read.
	 */
	public long getNrOfReadBytes();

	/**
	 * Returns the type of the current packet.
	 * 
	 * @return The type of the current packet.
	 */
	public int getType();
	
	/**
	 * Close the reader and all streams.
	 */
	public void close();

}
