package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * A utility base class for reading input packet by packet. An instance of this class reads at most a fixed number of packets.
 * If this number is not specified, it reads until no more packets are available.
 * 
 */
public abstract class AbstractPacketResourceReader extends AbstractResourceReader implements PacketResourceReader {

	/**
	 * Assigned once through setPacketReader; nextPacketType, nextPacket and close all read from
	 * it.
	 */
	protected ContinuedPacketReader packetReader;

	/**
	 * Non-null only while the current packet has continuation chunks still to fetch; ensureBytes
	 * pulls the next chunk from it.
	 */
	private ContinuedPacketReader.BinaryPacket packet;

	protected long nrOfPacketsToRead;

	protected long nrOfReadPackets;

	/* The following are filled by the values from the current packet */
	private int type;

	protected AbstractPacketResourceReader(ProfilingSession session) {
		// Long.MAX_VALUE means no limit, so reading stops only when the packet reader has no more
		// packets.
		this(session, Long.MAX_VALUE);
	}
	
	protected AbstractPacketResourceReader(ProfilingSession session, long nrOfPacketsToRead) {
		super(session);
		this.nrOfPacketsToRead = nrOfPacketsToRead;
	}

	protected void setPacketReader(ContinuedPacketReader packetReader) {
		// A reader is set only once; with assertions enabled, a second assignment fails here.
		assert(this.packetReader == null);
		this.packetReader = packetReader;
	}

	/**
	 * Computes the next packet type and returns it. If there are no more packets to be read, -1 will be returned.
	 */
	public int nextPacketType() throws IOException {
		// Reaching the limit is reported the same way as having no further packet.
		if (nrOfReadPackets >= nrOfPacketsToRead)
			return -1;
		return this.packetReader.readPacketType();
	}

	/**
	 * Reads in a packet. Returns false if the number of packets to read are exceeded or there was a problem.
	 */
	public boolean nextPacket() throws IOException {
		if (nrOfReadPackets >= nrOfPacketsToRead)
			return false;
		try {
			ContinuedPacketReader.BinaryPacket nextPacket =  this.packetReader
					.readBinaryPacket();
			if (nextPacket == null) {
				return false;
			}
			// Counted only after a packet was actually returned, so a null result or an EOF does
			// not use up the limit.
			nrOfReadPackets++;
			this.setNextPacketData(nextPacket);
			return true;
		} catch (EOFException e) {
			// With a fixed packet count, EOF before that count is reached is traced as an error.
			// Without a limit, EOF is the normal end of input.
			if (nrOfPacketsToRead != Long.MAX_VALUE) {
				Trace.error(e, "Unexpected EOF");
				return false;
			} else {
				return false;
			}
		} 
	}

	/**
	 * Returns the number of packets to read.
	 */
	public long getNrOfPacketsToRead() {
		return nrOfPacketsToRead;
	}

	/**
	 * Returns the number of packets read so far.
	 */
	public long getNrOfReadPackets() {
		return nrOfReadPackets;
	}

	/**
	 * Returns the type of the last read packet.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Ensures that the number of bytes asked for are present.
	 * 
	 * @param nrOfBytes The number of bytes asked for. Needs to be at most 8.
	 */
	
	@Override
	protected void ensureBytes(int nrOfBytes) throws EOFException {
		assert (nrOfBytes <= 8);
		
		
		// Without a continuation there is no further chunk, and the current buffer is used as it
		// is.
		if (packet == null)
			return;


		// Shifts index by size - 8 so the position carries over to the next chunk. For example,
		// size 100 and index 96 give index 4.
		index -= (size - 8);
		data = packet.nextData();
		size = packet.getSize();
		// The packet is kept only while further continuation chunks follow.
		packet = packet.isContinued()
				? packet : null;
	}


	/**
	 * Sets the current packet data from the given binary packet.
	 * 
	 * @param binaryPacket The packet that was read.
	 */
	
	private void setNextPacketData(ContinuedPacketReader.BinaryPacket binaryPacket) {
		this.type = binaryPacket.getType();
		this.size = binaryPacket.getSize();
		this.data = binaryPacket.getData();
		this.packet = binaryPacket.isContinued()
				? binaryPacket : null;
		// Payload reads begin at offset 8 of the packet buffer.
		this.index = 8;
	}
	
	
	public void close() {
		this.packetReader.close();
	}


}
